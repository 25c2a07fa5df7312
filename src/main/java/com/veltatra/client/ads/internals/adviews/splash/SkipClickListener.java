package com.veltatra.client.ads.internals.adviews.splash;

import android.view.View;

import com.veltatra.client.ads.internals.utils.UiHandler;

class SkipClickListener implements View.OnClickListener {
  final SplashAdView host;
  SkipClickListener(SplashAdView host){
    this.host=host;
  }

  @Override
  public void onClick(View v) {
    // The close is tracked before the listener is told. The countdown stops and the view hides, so
    // the close is reported once.
    UiHandler.getMainHandler().removeCallbacks(host.countdownTask);
    host.setVisibility(View.GONE);
    if (host.adSession != null) host.adSession.trackClose();
    if (host.adListener != null) host.adListener.onClose();
  }
}
