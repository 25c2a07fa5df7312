/*
 * Keeps the web ad's progress bar and close button in step with page loading. A progress value
 * hides the close button and shows and updates the bar. A range event only shows the bar. A reset
 * hides a visible bar and brings the button back.
 */
package com.veltatra.client.ads.internals.sdkbridge;

import android.view.View;

import com.veltatra.client.ads.internals.callbacks.ProgressCallback;

class WebProgressListener implements ProgressCallback {

    final WebAdActivity owner;
    WebProgressListener(WebAdActivity activity) {
        owner = activity;
    }

    @Override
    public void onReset() {
        if (owner.progressBar.getVisibility() == View.VISIBLE) {
            owner.progressBar.setVisibility(View.GONE);
            // 结束进度条,显示关闭按钮
            owner.closeButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onProgress(int progress) {
        owner.closeButton.setVisibility(View.GONE);
        // The bar turns visible with the first value and follows every later one.
        if (owner.progressBar.getVisibility() == View.GONE) {
            owner.progressBar.setVisibility(View.VISIBLE);
        }
        owner.progressBar.setProgress(progress);
    }

    @Override
    public void onRange(int scrollX, int scrollY) {
        // Unlike onProgress, this leaves the close button as it is.
        if (owner.progressBar.getVisibility() == View.GONE) {
            owner.progressBar.setVisibility(View.VISIBLE);
        }
    }
}
