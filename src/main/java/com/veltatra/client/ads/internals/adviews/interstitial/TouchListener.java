/*
 * Records where a tap on the ad image starts and ends, in the view's shared clickPosition, for
 * click reporting.
 */
package com.veltatra.client.ads.internals.adviews.interstitial;

import android.view.MotionEvent;
import android.view.View;

class TouchListener implements View.OnTouchListener {
    final InterstitialAdView adView;

    TouchListener(InterstitialAdView adView) {
        this.adView = adView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Coordinates are view-relative floats truncated to int: a press at 10.7, 20.2 stores left
        // 10 and top 20. Other actions leave the bounds unchanged.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                adView.clickPosition.left = (int) event.getX();
                adView.clickPosition.top = (int) event.getY();
                break;
            case MotionEvent.ACTION_UP:
                adView.clickPosition.right = (int) event.getX();
                adView.clickPosition.bottom = (int) event.getY();
                break;
        }
        // Returning false leaves the event unconsumed, so onClick still fires.
        return false;
    }
}
