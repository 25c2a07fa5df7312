package com.veltatra.client.ads.internals.adviews.splash;

import android.view.View;

class SkipClickListener implements View.OnClickListener {
  final SplashAdView host;
  SkipClickListener(SplashAdView host){
    this.host=host;
  }

  @Override
  public void onClick(View v) {
    // The close is tracked before the listener is told. This view does not hide itself or stop the
    // countdown here.
    if (host.adSession != null) host.adSession.trackClose();
    if (host.adListener != null) host.adListener.onClose();
  }
}
