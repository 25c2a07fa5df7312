/*
 * Handles a tap on the web ad's close button. It reports a close through the owner's
 * TrackingReporter when one exists, then finishes the owner's Activity.
 */
package com.veltatra.client.ads.internals.sdkbridge;

import android.view.View;

class CloseClickListener implements View.OnClickListener {

    CloseClickListener(WebAdActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (owner.trackingReporter != null) {
            owner.trackingReporter.trackClose();
        }
        owner.activity.finish();
    }
    final WebAdActivity owner;
}
