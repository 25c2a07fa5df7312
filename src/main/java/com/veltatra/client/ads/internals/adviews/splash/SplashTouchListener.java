/*
 * Records the tap position on the splash image. The down point goes to left/top of the host's
 * clickData and the up point to right/bottom, in view-relative pixels.
 */
package com.veltatra.client.ads.internals.adviews.splash;

import android.view.MotionEvent;
import android.view.View;

class SplashTouchListener implements View.OnTouchListener {
  final SplashAdView host;

  SplashTouchListener(SplashAdView host) {
    this.host = host;
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        host.clickData.left = (int) event.getX();
        host.clickData.top = (int) event.getY();
        break;
      case MotionEvent.ACTION_UP:
        host.clickData.right = (int) event.getX();
        host.clickData.bottom = (int) event.getY();
        break;
    }
    // Returning false leaves the event unconsumed, so the click listener still receives the tap.
    return false;
  }
}
