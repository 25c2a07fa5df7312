/*
 * Records where a touch on the banner went down and where it came up into the banner's clickInfo,
 * using coordinates relative to the touched view. Click tracking reads these values afterwards.
 */
package com.veltatra.client.ads.internals.adviews.banner;

import android.view.MotionEvent;
import android.view.View;

class BannerTouchListener implements View.OnTouchListener {
    final BannerAdView bannerView;

    BannerTouchListener(BannerAdView bannerAdView) {
        bannerView = bannerAdView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //按下
                bannerView.clickInfo.left = (int) event.getX();
                bannerView.clickInfo.top = (int) event.getY();
                break;
            case MotionEvent.ACTION_UP:
                //放开
                bannerView.clickInfo.right = (int) event.getX();
                bannerView.clickInfo.bottom = (int) event.getY();
                break;
        }
        // Returning false leaves the event unconsumed, so the view's click listener still fires.
        return false;
    }
}
