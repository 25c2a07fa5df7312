/*
 * Puts a splash ad into a caller-supplied container. show starts the SDK and its monitor, then
 * reads the placement id, countdown, clickability, container and an optional callback map from
 * extraParams. It builds a SplashAdView with fixed splash dimensions and adds it to fill the
 * container. destroy forwards to the one view it keeps.
 */
package com.veltatra.client.ads.internals.adviews.splash;

import android.app.Activity;
import android.view.ViewGroup;

import com.veltatra.client.ads.internals.adviews.AdViewConfig;
import com.veltatra.client.ads.internals.callbacks.AdListener;
import com.veltatra.client.ads.internals.colors.AdConstants;
import com.veltatra.client.ads.internals.entity.AdType;
import com.veltatra.client.ads.internals.sdkbridge.AdProvider;
import com.veltatra.client.ads.internals.sdkbridge.ViewCallbackProxy;
import com.veltatra.client.ads.internals.utils.AdUtils;
import com.veltatra.client.ads.internals.utils.Logger;

import java.util.Map;

/** 启动页广告提供者 */
public class SplashAdProvider implements AdProvider{

  private SplashAdView splashView;

  @Override public void show(Activity activity,Map extraParams) {
    AdUtils.getSdkHelper(activity).initSdk(activity);
    AdUtils.getSdkHelper(activity).initMonitor(activity);
    AdListener listener =null;
    // The callback map is wrapped in ViewCallbackProxy so the view can report through the
    // AdListener interface. With no map, errors are only logged.
    Object sdkListener=extraParams.get("splash_sdkListener");
    if (sdkListener!=null){
      listener=new ViewCallbackProxy((Map<String,Object>)sdkListener);
    }
    try {
      String pid = (String) extraParams.get("splash_adId");
      // A missing countdown or clickability key fails on unboxing null, and a wrong type fails the
      // cast. Both are caught below, the same as a missing container.
      int countDown=(Integer) extraParams.get("splash_countDown");
      boolean isClickable=(Boolean)extraParams.get("splash_isClicked");
      ViewGroup viewGroup=(ViewGroup)extraParams.get("splash_viewgroup");
      AdViewConfig adConfig=new AdViewConfig.Builder()
              .setWidth(AdConstants.SPLASH_WIDTH)
              .setHeight(AdConstants.SPLASH_HEIGHT)
              .setAdSlotType(AdType.AD_SPLASH.getValue())
              .setSlotCode(AdUtils.getConfig().getAppId())
              .setPlacementId(pid)
              .setCountdown(countDown)
              .build();
      // Only the most recent view is kept, so the previous one is destroyed first.
      if (splashView!=null) splashView.destroy();
      splashView = new SplashAdView(activity,adConfig, listener,isClickable);
      ViewGroup.LayoutParams layoutParams= new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
      // MATCH_PARENT on both axes makes the splash cover the whole container.
      viewGroup.addView(splashView,layoutParams);
    }catch (Throwable e){
      // The callback is told before the log line, with the exception message, which may be null.
      if (listener!=null) listener.onError(e.getMessage());
      Logger.warn(String.format("create SplashAd failed %s",e.getMessage()));
    }
  }

  @Override public void destroy() {
    if (splashView!=null) splashView.destroy();
  }

}
