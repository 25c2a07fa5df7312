/*
 * Gives the host one native ad as a numbered call target. setNativeAd supplies the tracker, and
 * dispatchCall forwards the shown, click and extras requests to it.
 */
package com.veltatra.client.ads.internals.sdkbridge;

import android.view.View;

import com.veltatra.client.ads.internals.adviews.nativead.NativeAdTracker;
import com.veltatra.client.ads.internals.utils.FunctionDispatcher;
import com.veltatra.client.ads.internals.utils.Logger;

import org.json.JSONObject;

/**
 * One native ad as the host holds it: id 1 shown(View), id 2 click(View, JSONObject or null),
 * id 3 returns the extras the host renders.
 */
public class NativeAdClickProxy extends FunctionDispatcher {
    /**
     * Must be set through setNativeAd before any call reaches dispatchCall.
     */
    private NativeAdTracker tracker;

    public void setNativeAd(NativeAdTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public Object dispatchCall(int funcId, Args args) {
        switch (funcId) {
            case 1: tracker.onShown((View) args.get(0)); break;
            case 2: tracker.onClick((View) args.get(0), (JSONObject) args.get(1)); break;
            // The only id with a result; every other id returns null.
            case 3: return tracker.getExtras();
            default: Logger.error(String.format("unknown funcId:%s", funcId), new Throwable()); break;
        }
        return null;
    }
}
