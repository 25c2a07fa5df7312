/*
 * Close button on the landing page; message 10 makes VideoAdHandler report tracking, clear the
 * cached ad and finish the activity.
 */
package com.veltatra.client.ads.internals.sdkbridge;

import android.view.View;

class LandingCloseListener implements View.OnClickListener {
    final VideoAdController adActivity;

    LandingCloseListener(VideoAdController adActivity) {
        this.adActivity = adActivity;
    }

    @Override
    public void onClick(View v) {
        this.adActivity.mHandler.sendEmptyMessage(10);
    }
}
