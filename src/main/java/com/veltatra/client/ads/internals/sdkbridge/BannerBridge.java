/*
 * Receives numbered calls through FunctionDispatcher.dispatchCall and forwards each one to a
 * single BannerController, which is created as a BannerAd when the bridge is constructed. Id 1
 * carries an Activity and a Map for init. Other ids pause, resume, update or destroy the banner,
 * or fetch its view. Only the getView id returns a value; every other id, including an unknown
 * one, yields null.
 */
package com.veltatra.client.ads.internals.sdkbridge;

import android.app.Activity;

import com.veltatra.client.ads.internals.adviews.banner.BannerAd;
import com.veltatra.client.ads.internals.utils.FunctionDispatcher;
import com.veltatra.client.ads.internals.utils.Logger;

import java.util.Map;

public class BannerBridge extends FunctionDispatcher {

    /**
     * The caller's function numbers must match these values exactly, since the switch in
     * dispatchCall is keyed on them.
     */
    static final int sFUNC_call_banner_init =1;
    static final int sFUNC_call_banner_destroy =2;
    static final int sFUNC_call_banner_pause =3;
    static final int sFUNC_call_banner_resume =4;
    static final int sFUNC_call_banner_update =5;
    static final int sFUNC_call_banner_getView =6;

    BannerController bannerView = new BannerAd();

    @Override
    public Object dispatchCall(int funcId, FunctionDispatcher.Args args) {
        switch (funcId) {
            case sFUNC_call_banner_init:
                // Argument 0 must be an Activity and argument 1 a Map, or the casts throw
                // ClassCastException.
                bannerView.init((Activity) args.get(0), (Map) args.get(1));
                break;
            case sFUNC_call_banner_pause:
                if (bannerView != null) {
                    bannerView.pause();
                }
                break;
            case sFUNC_call_banner_resume:
                if (bannerView != null) {
                    bannerView.resume();
                }
                break;
            case sFUNC_call_banner_destroy:
                if (bannerView != null) {
                    bannerView.destroy();
                }
                break;
            case sFUNC_call_banner_getView:
                if (bannerView != null) {
                    return bannerView.getView();
                } else {
                    Logger.debug("update D.banner_getview is null");
                }
                break;
            case sFUNC_call_banner_update:
                if (bannerView != null) {
                    bannerView.update();
                }
                break;
            default:
                // A fresh Throwable is logged so the log carries the stack of this dispatch, and
                // then null is returned.
                Logger.error(String.format("unknown funcId:%s", funcId), new Throwable());
                break;
        }
        return null;
    }
}
