/*
 * onReset marks a new page load, onProgress reports its progress and onRange reports the current
 * scroll offsets.
 */
package com.veltatra.client.ads.internals.callbacks;

/**
 * Page load progress and scroll position of a web view.
 */
public interface ProgressCallback {
    void onReset();

    void onProgress(int progress);

    void onRange(int scrollX, int scrollY);
}
