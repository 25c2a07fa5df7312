/*
 * Builds a banner from the host's config Map, then forwards pause, resume, update and destroy to
 * the BannerAdView it made. init reads the placement and the optional listener Map, wraps the
 * listener in an AdEventAdapter and requests a banner slot for this activity. If anything throws,
 * the error goes to that callback when one exists and to the log, and the view stays null, so
 * every later call does nothing.
 */
package com.veltatra.client.ads.internals.adviews.banner;

import android.app.Activity;
import android.view.View;

import com.veltatra.client.ads.internals.adviews.AdViewConfig;
import com.veltatra.client.ads.internals.callbacks.ActionCallback;
import com.veltatra.client.ads.internals.entity.AdType;
import com.veltatra.client.ads.internals.sdkbridge.AdEventAdapter;
import com.veltatra.client.ads.internals.sdkbridge.BannerController;
import com.veltatra.client.ads.internals.utils.AdUtils;
import com.veltatra.client.ads.internals.utils.Logger;

import java.util.Map;

/**
 * Bridge entry point for the banner. Every call is a no-op until init() has built the view; the
 * host adds getView() to its layout.
 */
public class BannerAd implements BannerController {

    private BannerAdView bannerView;

    @Override
    public void init(Activity activity, Map config) {
        // Declared outside the try so the catch can report a failure to the host once the listener
        // has been wrapped.
        ActionCallback callback = null;
        try {
            String placementId = (String) config.get("banner_adId");
            Map callbackInfo = (Map) config.get("banner_sdkListener");
            // Without a listener Map the banner runs with no callback, and errors are only logged.
            if (callbackInfo != null) {
                callback = new AdEventAdapter(callbackInfo);
            }
            // Width and height keep the builder's defaults.
            AdViewConfig adRequest = new AdViewConfig.Builder()
                    .setAdSlotType(AdType.AD_BANNER.getValue())
                    .setSlotCode(AdUtils.getSlotCode(activity))
                    .setPlacementId(placementId)
                    .build();
            bannerView = new BannerAdView(activity, callback, adRequest);
        } catch (Throwable e) {
            if (callback != null) {
                callback.onError(e.getMessage());
            }
            Logger.w(String.format("BannerAd init error %s", e.getMessage()));
        }
    }

    @Override
    public void destroy() {
        if (bannerView != null) {
            bannerView.destroy();
        }
    }

    @Override
    public void pause() {
        if (bannerView != null) {
            // Pause and resume map to stopping and resuming the view's countdown.
            bannerView.stopCountdown();
        }
    }

    @Override
    public void resume() {
        if (bannerView != null) {
            bannerView.resumeCountdown();
        }
    }

    @Override
    public void update() {
        if (bannerView != null) {
            bannerView.refresh();
        }
    }

    @Override
    public View getView() {
        return bannerView;
    }
}
