/*
 * Receives bridged calls by function id and applies them to the SplashAdProvider built with the
 * proxy: 1 shows the splash with an Activity and a Map taken from args, 2 destroys it. Any other
 * id logs an error with a fresh Throwable for the stack trace, and every call returns null.
 */
package com.veltatra.client.ads.internals.sdkbridge;

import android.app.Activity;

import java.util.Map;

import com.veltatra.client.ads.internals.adviews.splash.SplashAdProvider;
import com.veltatra.client.ads.internals.utils.FunctionDispatcher;
import com.veltatra.client.ads.internals.utils.Logger;

public class SplashViewProxy extends FunctionDispatcher {
    private AdProvider splashView = new SplashAdProvider();

    public SplashViewProxy(){
    }

    @Override
    public Object dispatchCall(int funcId,Args args){
        switch (funcId) {
            case 1:
                splashView.show((Activity)args.get(0),(Map)args.get(1));
                break;
            case 2:
                if (splashView != null) {
                    splashView.destroy();
                }
                break;
            default:
                Logger.error(
                        String.format("unknown SplashBirgeMapProxy funcId:%s",funcId),
                        new Throwable());
                break;
        }
        return null;
    }
}
