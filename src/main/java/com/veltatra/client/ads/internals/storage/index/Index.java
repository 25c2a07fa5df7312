package com.veltatra.client.ads.internals.storage.index;

/**
 * Part of the disk cache layout; the cache keeps no state in it.
 */
public class Index {
}
