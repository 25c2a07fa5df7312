/*
 * Bridges the host's interstitial calls to one InterstitialAdView. init reads slot settings from
 * the config map, builds the request and attaches the view over the activity's whole window. Every
 * other method forwards to that view, and does nothing or returns false when init has not created
 * one. The requested ad size is fixed by AdConstants; the config's width and height only size the
 * image on screen.
 */
package com.veltatra.client.ads.internals.adviews.interstitial;

import android.app.Activity;
import android.view.ViewGroup;

import com.veltatra.client.ads.internals.adviews.AdViewConfig;
import com.veltatra.client.ads.internals.callbacks.ActionCallback;
import com.veltatra.client.ads.internals.colors.AdConstants;
import com.veltatra.client.ads.internals.entity.AdType;
import com.veltatra.client.ads.internals.sdkbridge.AdEventAdapter;
import com.veltatra.client.ads.internals.sdkbridge.InterstitialBridge;
import com.veltatra.client.ads.internals.utils.AdUtils;
import com.veltatra.client.ads.internals.utils.Logger;

import java.util.Map;

public class InterstitialProxy extends InterstitialBridge {

    /**
     * Null until init succeeds; each init call assigns a new view.
     */
    private InterstitialAdView interstitialView;

    @Override
    public void init(Activity activity, Map config) {
        ActionCallback callback = null;
        // Any failure here, including a missing key or a wrong value type, is caught. onError is
        // sent only if the callback was already created, so it is created first.
        try {
            Map callbackInfo = (Map) config.get("inter_sdkListener");
            if (callbackInfo != null) {
                callback = new AdEventAdapter(callbackInfo);
            }
            String slotCode = AdUtils.getSlotCode(activity);
            String placementId = (String) config.get("inter_adId");
            // The casts unbox Integer values; a missing key or another number type throws and is
            // caught below.
            int width = (int) config.get("inter_width");
            int height = (int) config.get("inter_height");
            AdViewConfig adRequest = new AdViewConfig.Builder()
                    .setWidth(AdConstants.AD_WIDTH)
                    .setHeight(AdConstants.AD_HEIGHT)
                    .setAdSlotType(AdType.AD_INTERSTITIAL.getValue())
                    .setSlotCode(slotCode)
                    .setPlacementId(placementId)
                    .build();
            // The host callback is still null here if the config had no listener entry.
            interstitialView = new InterstitialAdView(activity, adRequest, callback, width, height);
            // While visible, a clickable container takes the taps that fall outside the ad image.
            interstitialView.setClickable(true);
            // Added to the decor view at full size so the ad covers the whole window; bringToFront
            // keeps it above children added earlier.
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
            ((ViewGroup) activity.getWindow().getDecorView()).addView(interstitialView, lp);
            interstitialView.bringToFront();
        } catch (Throwable e) {
            if (callback != null) {
                callback.onError(e.getMessage());
            }
            Logger.w(String.format("InterstitialProxy init error %s", e.getMessage()));
        }
    }

    @Override
    public void destroy() {
        if (interstitialView != null) {
            interstitialView.destroy();
        }
    }

    @Override
    public void dismiss() {
        if (interstitialView != null) {
            interstitialView.dismiss();
        }
    }

    @Override
    public void show() {
        if (interstitialView != null) {
            try {
                // show runs host callbacks, so anything they or the rendering throw is logged
                // instead of reaching the host.
                interstitialView.show();
            } catch (Throwable e) {
                Logger.exception("Interstitial", e);
            }
        }
    }

    @Override
    public boolean isHidden() {
        return interstitialView != null && interstitialView.isHidden();
    }

    @Override
    public void load() {
        if (interstitialView != null) {
            interstitialView.load();
        }
    }

    @Override
    public boolean isAdReady() {
        return interstitialView != null && interstitialView.isAdReady();
    }
}
