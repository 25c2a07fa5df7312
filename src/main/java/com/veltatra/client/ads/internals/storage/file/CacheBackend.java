package com.veltatra.client.ads.internals.storage.file;

/**
 * Part of the disk cache layout; the cache keeps no state in it.
 */
public class CacheBackend {
}
