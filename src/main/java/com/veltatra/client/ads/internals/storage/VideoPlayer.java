/*
 * Declares one callback that gives a player the cache file, the URL and a percent for the video it
 * plays.
 */
package com.veltatra.client.ads.internals.storage;

import java.io.File;

/**
 * A player told about the disk cache of the video it plays.
 */
public interface VideoPlayer {
    void onCacheUpdate(File cacheFile, String url, int percent);
}
