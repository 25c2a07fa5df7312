/*
 * Continues an ad request once the client IP is known. It caches the IP, builds the protobuf body
 * from the config, and sends the request that the loader prepared, with the IP-path ad callbacks.
 * Those callbacks reach the loader and its handler through this object.
 */
package com.veltatra.client.ads.internals.mvp.presenter;

import android.content.Context;

import com.veltatra.client.ads.internals.adviews.AdViewConfig;
import com.veltatra.client.ads.internals.proto.ProtoManager;
import com.veltatra.client.ads.internals.utils.AdUtils;
import com.veltatra.client.ads.internals.utils.Logger;
import com.veltatra.client.http.HttpRequest;
import com.veltatra.client.http.HttpResponse;
import com.veltatra.client.http.RequestExecutor;
import com.veltatra.client.http.ResultCallback;

class IpSuccessCallback implements ResultCallback {
    final HttpRequest request;
    final AdViewConfig config;
    final Context context;
    final AdRequestLoader loader;

    IpSuccessCallback(AdRequestLoader loader, HttpRequest request, AdViewConfig config, Context context) {
        this.loader = loader;
        this.request = request;
        this.config = config;
        this.context = context;
    }

    @Override
    public void onSuccess(HttpResponse response) {
        // The whole response body is taken as the IP, with no trimming or checks.
        String ip = response.getBodyAsString();
        Logger.info("get ip success, ip [" + ip + "]");
        // The IP is cached before the body is built. A later requestAds call then skips the
        // lookup, unless the stored value is empty.
        AdUtils.getInstance().setIp(ip);
        byte[] reqBody = ProtoManager.getInstance().getRequestByte(this.config, this.context);
        this.request.setBody(reqBody);
        RequestExecutor.executeRequest(
                this.request, new AdSuccessCallback(this), new AdErrorCallback(this));
    }
}
