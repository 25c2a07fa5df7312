/*
 * Starts ad requests and URL fetches, and hands every outcome to the presenter's view through
 * small callback objects. An ad request is a protobuf POST whose body is built from the placement
 * config. When no client IP is cached, an IP lookup runs first, and its callback builds and sends
 * the prepared ad request; otherwise the ad request is sent at once. Successful results reach the
 * view through the shared main-looper handler.
 */
package com.veltatra.client.ads.internals.mvp.presenter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.veltatra.client.ads.internals.SdkEnvironment;
import com.veltatra.client.ads.internals.adviews.AdViewConfig;
import com.veltatra.client.ads.internals.mvp.model.AdRequestModel;
import com.veltatra.client.ads.internals.presenter.base.BasePresenter;
import com.veltatra.client.ads.internals.mvp.view.base.AdView;
import com.veltatra.client.ads.internals.proto.ProtoManager;
import com.veltatra.client.ads.internals.utils.AdUtils;
import com.veltatra.client.http.HttpRequest;
import com.veltatra.client.http.RequestExecutor;

public class AdRequestLoader extends BasePresenter<AdView, AdRequestModel> {
    /**
     * Bound to the main looper so the callback classes can post view updates onto the main thread;
     * they read this field directly.
     */
    Handler handler = new Handler(Looper.getMainLooper());

    public void requestAds(AdViewConfig config, Context context) {
        // The application context is what the pending IP callback keeps until the lookup returns,
        // so the caller's own context is not held.
        Context appCtx = context.getApplicationContext();

        SdkEnvironment.hasInited();
        if ("qwyob9n1".equals(config.placementId)) {
        }

        if (config.debugMode) {
        }

        HttpRequest request = new HttpRequest(
                "http://ad.ssp.api.example/api/def", 1);
        request.setContentType("application/x-protobuf");
        // Resolve the client IP first when none is cached yet
        if (TextUtils.isEmpty(AdUtils.getInstance().getIp())) {
            RequestExecutor.executeRequest(
                    new HttpRequest(
                            "http://answer.game.example:9080/ip/"),
                    new IpSuccessCallback(this, request, config, appCtx),
                    new IpErrorCallback(this));
        } else {
            // With an IP already cached, the body is built and sent at once, and the Direct
            // callbacks report straight to this loader.
            byte[] reqBody = ProtoManager.getInstance().getRequestByte(config, appCtx);
            request.setBody(reqBody);
            RequestExecutor.executeRequest(
                    request, new DirectAdSuccessCallback(this), new DirectAdErrorCallback(this));
        }
    }

    /**
     * Fetches the URL and, on success, reports the URL itself to the view; no error callback is
     * given, so failures are not reported.
     */
    public void loadUrl(String url) {
        RequestExecutor.executeRequest(
                new HttpRequest(url, 0), new UrlSuccessCallback(this, url), null);
    }

    /**
     * Fetches the URL and passes its response body to the view on the main thread; failures are
     * not reported.
     */
    public void prefetchUrl(String url) {
        RequestExecutor.executeRequest(
                new HttpRequest(url, 0), new UrlResponseCallback(this), null);
    }
}
