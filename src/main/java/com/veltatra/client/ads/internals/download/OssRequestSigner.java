/*
 * Two entry points stamp a Date header taken from HttpDateUtils.nowHttpDate at call time. The
 * DownloadManager request gets it only when the url contains OSS_HOST, while the header list gets
 * it for any url.
 */
package com.veltatra.client.ads.internals.download;

import android.app.DownloadManager;

import java.util.List;

/**
 * Adds the Date header to requests for the bucket host. No access key exists, so the requests
 * stay anonymous (public-read objects).
 */
public class OssRequestSigner {

    private static final String OSS_HOST = "http://cdn-bucket.example";

    public static void setSignedHeaders(DownloadManager.Request request, String url) {
        if (url != null && url.contains(OSS_HOST)) {
            request.addRequestHeader("Date", HttpDateUtils.nowHttpDate());
        }
    }

    public static void addSignedHeaders(List<DownloadHeader> headers, String url) {
        headers.add(new DownloadHeader("Date", HttpDateUtils.nowHttpDate()));
    }
}
