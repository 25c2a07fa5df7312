/*
 * Entry point for the host's native ad calls. init builds one NativeAdWrapper from the config's
 * placement id and listener map, and load forwards to it. A second init keeps the first wrapper
 * and its id. Any failure in init, such as a value of the wrong type, is only logged, and load
 * then does nothing.
 */
package com.veltatra.client.ads.internals.adviews.nativead;

import android.app.Activity;

import com.veltatra.client.ads.internals.sdkbridge.NativeAdBridge;
import com.veltatra.client.ads.internals.sdkbridge.ResultSender;
import com.veltatra.client.ads.internals.utils.Logger;

import java.util.Map;

public class NativeAdProxy extends NativeAdBridge {

    private NativeAdWrapper nativeAd;

    @Override
    public void init(Activity activity, Map config) {
        try {
            String adId = (String) config.get("native_adId");
            Map callbackInfo = (Map) config.get("native_sdkListener");
            ResultSender sender = new ResultSender(callbackInfo);
            if (nativeAd == null) {
                nativeAd = new NativeAdWrapper(activity, adId, sender);
            }
        } catch (Throwable e) {
            Logger.w(String.format("create NativeAd failed %s", e.getMessage()));
        }
    }

    @Override
    public void load() {
        if (nativeAd != null) {
            nativeAd.load();
        }
    }
}
