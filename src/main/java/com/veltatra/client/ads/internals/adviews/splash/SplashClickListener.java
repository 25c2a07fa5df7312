/*
 * Handles taps on the splash image. It acts only when an AdListener exists and a response with a
 * first ad is loaded. If that ad has a material group, it tracks the click with the recorded touch
 * bounds, then passes the interaction type, click URL and app package to AdUtils.handleClick.
 * Finally it notifies the listener.
 */
package com.veltatra.client.ads.internals.adviews.splash;

import android.view.View;

import com.veltatra.client.ads.internals.proto.MobileAdProto530;
import com.veltatra.client.ads.internals.utils.AdUtils;

class SplashClickListener implements View.OnClickListener {
  final SplashAdView host;
  SplashClickListener(SplashAdView host){
    this.host=host;
  }

  @Override
  public void onClick(View v) {
    if (host.adListener != null && host.response != null  && host.response.getAdsCount()>0 && host.response.getAds(0)!=null){
      MobileAdProto530.Ad ad=host.response.getAds(0);
      MobileAdProto530.MaterialMeta materialMeta=ad.getMetaGroupCount()>0 ? ad.getMetaGroup(0) : null;
      if (materialMeta!=null){
        if (host.adSession != null)  host.adSession.trackClick(host.clickData);
        AdUtils.handleClick(
          host.mContext,
          materialMeta.getInteractionType(),
          materialMeta.getClickUrl(),
          materialMeta.getAppPackage(),
          host.response.getAds(0),
          host.clickData);
      }
      // Called even when the ad has no material group and so nothing was tracked or opened.
      host.adListener.onClick();
    }
  }
}
