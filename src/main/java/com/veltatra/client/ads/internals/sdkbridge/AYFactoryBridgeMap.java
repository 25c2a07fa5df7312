/*
 * Routes numbered calls from the host to SDK functions. dispatchCall switches on funcId, casts the
 * positional arguments to the types each case expects, and either returns a new proxy or performs
 * the action and returns null. Init parses configuration on the calling thread and hands the rest
 * of the setup to RequestExecutor.
 */
package com.veltatra.client.ads.internals.sdkbridge;

import android.app.Activity;
import android.content.Context;

import com.veltatra.client.ads.internals.SdkEnvironment;
import com.veltatra.client.ads.internals.adviews.interstitial.InterstitialProxy;
import com.veltatra.client.ads.internals.adviews.nativead.NativeAdProxy;
import com.veltatra.client.ads.internals.utils.FunctionDispatcher;
import com.veltatra.client.ads.internals.utils.Logger;
import com.veltatra.client.http.RequestExecutor;

import java.util.Map;

/**
 * The SDK's entry point; the host loads it by class name and holds it only as a Map.
 * Ids: 1 init(Context, Map config); 2 splash; 3 banner; 4 interstitial; 5 native;
 * 6 activity delegate (Activity, video listener Map or null); 7 download service delegate (Context);
 * 8 load a video ad (Context, Map config).
 */
public class AYFactoryBridgeMap extends FunctionDispatcher {
    private final SdkBridgeImpl impl = new SdkBridgeImpl();

    /**
     * Arguments are cast without checks, so a wrong argument type from the host surfaces as a
     * ClassCastException.
     */
    @Override
    public Object dispatchCall(int funcId, Args args) {
        switch (funcId) {
            case 1:
                // Init falls through to return null; only ids 2 to 7 return objects.
                impl.init((Context) args.get(0), (Map) args.get(1));
                break;
            case 2:
                return new SplashViewProxy();
            case 3:
                return new BannerBridge();
            case 4:
                return new InterstitialProxy();
            case 5:
                return new NativeAdProxy();
            case 6:
                Activity activity = (Activity) args.get(0);
                // A null listener yields a video controller with no callback bridge.
                Map listener = (Map) args.get(1);
                // The host runs both delegates in one activity class; the video one is marked by the "videoAdKey" extra.
                if (activity.getIntent().getStringExtra("videoAdKey") != null) {
                    return new WebAdActivityProxy(new VideoAdController(activity, listener != null ? new BridgeCallbackImpl(listener) : null));
                }
                return new WebAdActivityProxy(new WebAdActivity(activity));
            case 7:
                return new ServiceProxy(new DownloadService((Context) args.get(0)));
            case 8:
                AdCache.loadVideoAd((Context) args.get(0), (Map) args.get(1));
                break;
            default:
                // Unknown ids are logged with a stack trace and answered with null rather than an
                // exception.
                Logger.error(String.format("unknown funcId:%s", funcId), new Throwable());
                break;
        }
        return null;
    }

    static class SdkBridgeImpl {
        /**
         * config is read directly, so it must not be null; debug is on only when its value is
         * Boolean.TRUE.
         */
        void init(Context context, Map config) {
            SdkEnvironment env = SdkEnvironment.getInstance();
            env.parseMap(config, Boolean.TRUE.equals(config.get("debug")));
            env.applyTargetSdk(context.getApplicationInfo().targetSdkVersion, context);
            env.loadCloseButton(context);
            // The background task receives the application context, so it does not hold the
            // caller's context.
            RequestExecutor.execute(new ContextInitTask(this, env, context.getApplicationContext()));
        }
    }
}
