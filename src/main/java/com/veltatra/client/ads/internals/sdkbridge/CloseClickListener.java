package com.veltatra.client.ads.internals.sdkbridge;

import android.view.View;

/**
 * Reports the close when a reporter exists, then finishes the host Activity either way.
 */
class CloseClickListener implements View.OnClickListener {

    CloseClickListener(WebAdActivity param) {
        owner = param;
    }

    @Override
    public void onClick(View v) {
        if (owner.adHandler != null) {
            owner.adHandler.trackClose();
        }
        owner.activity.finish();
    }
    final WebAdActivity owner;
}
