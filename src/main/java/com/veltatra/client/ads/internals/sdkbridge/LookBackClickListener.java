/*
 * Replay button on the landing page; message 13 makes VideoAdHandler set lookingBack, rebuild the
 * player and play again.
 */
package com.veltatra.client.ads.internals.sdkbridge;

import android.view.View;

class LookBackClickListener implements View.OnClickListener {
    final VideoAdController adActivity;

    LookBackClickListener(VideoAdController adActivity) {
        this.adActivity = adActivity;
    }

    @Override
    public void onClick(View v) {
        this.adActivity.mHandler.sendEmptyMessage(13);
    }
}
