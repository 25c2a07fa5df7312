/*
 * Decides which address a player should open for a video URL. rewriteUrl returns a file URI when
 * the cached file exists. Otherwise it returns the URL unchanged and starts a background copy on
 * RequestExecutor, with only one copy per URL running at a time. The filling set is shared with
 * that copy, which removes its URL when done, so a later miss can retry.
 */
package com.veltatra.client.ads.internals.storage;

import android.net.Uri;

import com.veltatra.client.ads.internals.utils.Logger;
import com.veltatra.client.http.RequestExecutor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Points a video URL at its cached file when the whole video is on disk. Otherwise the URL is
 * played as it is and one background copy fills the cache, so the next play reads from disk.
 */
public class UrlRewriter {
    private final DiskCacheLayout layout;
    /**
     * Holds the URLs that have a copy in progress. It is synchronized because rewriteUrl and the
     * background copies use it from different threads.
     */
    private final Set<String> filling = Collections.synchronizedSet(new HashSet<String>());

    UrlRewriter(DiskCacheLayout layout) {
        this.layout = layout;
    }

    public String rewriteUrl(String url) {
        // URLs that do not start with "http", such as file paths, pass through untouched.
        if (!url.startsWith("http")) {
            return url;
        }
        File file = layout.resolveFile(url);
        if (file.exists()) {
            return Uri.fromFile(file).toString();
        }
        // add returns false while a copy for this URL is running, so at most one fill per URL runs
        // at a time.
        if (filling.add(url)) {
            startFill(url, file);
        }
        return url;
    }

    /** Copies into a .tmp file renamed when complete, so a partial file is never served. */
    private void startFill(final String url, final File file) {
        RequestExecutor.execute(new Runnable() {
            @Override
            public void run() {
                File tmp = new File(file.getPath() + ".tmp");
                HttpURLConnection connection = null;
                try {
                    layout.cacheDir.mkdirs();
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    // Only a 2xx status writes the file, for example 206 / 100 is 2 while 404 /
                    // 100 is 4; any other status leaves the cache empty.
                    if (connection.getResponseCode() / 100 == 2) {
                        try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(tmp)) {
                            byte[] buffer = new byte[8192];
                            for (int n; (n = in.read(buffer)) != -1; ) {
                                out.write(buffer, 0, n);
                            }
                        }
                        // If the rename fails, the temp file is removed, so nothing is left in the
                        // cache.
                        if (!tmp.renameTo(file)) {
                            tmp.delete();
                        }
                    }
                } catch (Exception e) {
                    tmp.delete();
                    Logger.w("video cache fill failed " + url + " " + e.getMessage());
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                    // Removed in finally, so a success, a failure or a non-2xx reply all allow a
                    // later retry.
                    filling.remove(url);
                }
            }
        });
    }
}
