/*
 * A caller extends this to follow one download: CustomDownloadManager calls onPrepare when the
 * task enters the running pool, and onError for rejected requests and network changes.
 */
package com.veltatra.client.ads.internals.download.manager;

import java.io.File;

/**
 * Callbacks of one custom download. onError codes: 0 no network, 1 IO failure, 2 empty url,
 * 5 paused on mobile data, 101 already running or waiting, otherwise the HTTP status.
 */
public abstract class CustomDownloadListener {

    public abstract void onPrepare();

    public abstract void onStart(String url, String filePath, int length);

    public abstract void onProgress(int current);

    public abstract void onComplete(File file);

    public abstract void onError(int code, String msg);
}
