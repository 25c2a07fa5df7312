/*
 * Sends a tap on the close button to the owning view's dismiss, which hides the view and reports
 * the close.
 */
package com.veltatra.client.ads.internals.adviews.interstitial;

import android.view.View;

class CloseClickListener implements View.OnClickListener {
    final InterstitialAdView adView;

    CloseClickListener(InterstitialAdView adView) {
        this.adView = adView;
    }

    @Override
    public void onClick(View v) {
        adView.dismiss();
    }
}
