/*
 * Builds the video disk cache once per process and hands out its UrlRewriter. The constructor
 * assembles the layout, under the "video-cache" folder of the app's cache dir, from its parts.
 */
package com.veltatra.client.ads.internals.storage;

import android.content.Context;

import com.veltatra.client.ads.internals.storage.file.CacheBackend;
import com.veltatra.client.ads.internals.storage.file.FileNamer;
import com.veltatra.client.ads.internals.storage.index.Index;
import com.veltatra.client.ads.internals.storage.registry.Registry;

import java.io.File;

/**
 * Holds the one video disk cache of the process, under the app's cache dir.
 */
public class AdServiceRegistry {
    private static AdServiceRegistry instance;
    private final UrlRewriter urlRewriter;

    private AdServiceRegistry(Context context) {
        urlRewriter = new UrlRewriter(new DiskCacheLayout(new File(context.getCacheDir(), "video-cache"),
                new FileNamer(), new CacheBackend(), new Index(), new Registry()));
    }

    /**
     * Synchronized, so concurrent first calls still create a single instance. The application
     * context is used so that the static field keeps no Activity.
     */
    public static synchronized AdServiceRegistry getInstance(Context context) {
        if (instance == null) {
            instance = new AdServiceRegistry(context.getApplicationContext());
        }
        return instance;
    }

    public UrlRewriter getUrlRewriter() {
        return urlRewriter;
    }
}
