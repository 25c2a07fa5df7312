/*
 * Maps numbered host calls onto a native ad's init and load, which subclasses implement; every
 * call returns null.
 */
package com.veltatra.client.ads.internals.sdkbridge;

import android.app.Activity;

import com.veltatra.client.ads.internals.utils.FunctionDispatcher;
import com.veltatra.client.ads.internals.utils.Logger;

import java.util.Map;

/**
 * Routes the numbered native ad calls: id 1 init, id 2 load.
 */
public abstract class NativeAdBridge extends FunctionDispatcher {
    public abstract void init(Activity activity, Map config);
    public abstract void load();

    @Override
    public Object dispatchCall(int funcId, Args args) {
        switch (funcId) {
            // Expects the Activity first and the config Map second.
            case 1: init((Activity) args.get(0), (Map) args.get(1)); break;
            case 2: load(); break;
            // Other ids are only logged, with a stack trace from a new Throwable.
            default: Logger.error(String.format("unknown funcId:%s", funcId), new Throwable()); break;
        }
        return null;
    }
}
