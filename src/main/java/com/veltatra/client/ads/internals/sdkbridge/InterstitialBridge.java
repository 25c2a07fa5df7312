/*
 * Maps numbered host calls onto the interstitial's abstract operations. dispatchCall picks the
 * method by id, unpacks the arguments for init and boxes the results of isHidden and isAdReady.
 */
package com.veltatra.client.ads.internals.sdkbridge;

import android.app.Activity;

import com.veltatra.client.ads.internals.utils.FunctionDispatcher;
import com.veltatra.client.ads.internals.utils.Logger;

import java.util.Map;

/**
 * Routes the numbered interstitial calls: ids 1 to 7 follow the declaration order below; 5 and 7
 * return a Boolean, the rest null.
 */
public abstract class InterstitialBridge extends FunctionDispatcher {
    public abstract void init(Activity activity, Map config);
    public abstract void destroy();
    public abstract void dismiss();
    public abstract void show();
    public abstract boolean isHidden();
    public abstract void load();
    public abstract boolean isAdReady();

    @Override
    public Object dispatchCall(int funcId, Args args) {
        switch (funcId) {
            // Argument 0 must be the Activity and argument 1 the config Map; other types fail the
            // casts.
            case 1: init((Activity) args.get(0), (Map) args.get(1)); break;
            case 2: destroy(); break;
            case 3: dismiss(); break;
            case 4: show(); break;
            case 5: return isHidden();
            case 6: load(); break;
            case 7: return isAdReady();
            // An unknown id is logged with a new Throwable for its stack trace, and the call
            // returns null.
            default: Logger.error(String.format("unknown funcId:%s", funcId), new Throwable()); break;
        }
        return null;
    }
}
