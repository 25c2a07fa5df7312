package com.veltatra.client.ads.internals.sdkbridge;

import android.os.Bundle;
import android.os.Message;
import android.webkit.DownloadListener;

/**
 * Message 15 is sent before 11, so onPlayEnded runs before the click is handled. The coordinates are
 * the last ones recorded on the WebView, or 0 if it was never touched.
 */
class LandingDownloadListener implements DownloadListener {
    final VideoAdController adActivity;

    LandingDownloadListener(VideoAdController adActivity) {
        this.adActivity = adActivity;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        this.adActivity.mHandler.sendEmptyMessage(15);
        Message message = Message.obtain();
        message.what = 11;
        Bundle bundle = new Bundle();
        bundle.putInt("down_x", this.adActivity.touchDownX);
        bundle.putInt("down_y", this.adActivity.touchDownY);
        bundle.putInt("up_x", this.adActivity.touchUpX);
        bundle.putInt("up_y", this.adActivity.touchUpY);
        bundle.putInt("come", 12);
        message.setData(bundle);
        this.adActivity.mHandler.sendMessage(message);
    }
}
