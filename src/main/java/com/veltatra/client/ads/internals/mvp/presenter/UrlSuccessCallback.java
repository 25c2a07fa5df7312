/*
 * After a successful URL load, reports the requested URL to the view, not the response body; the
 * response itself is not read.
 */
package com.veltatra.client.ads.internals.mvp.presenter;

import com.veltatra.client.http.HttpResponse;
import com.veltatra.client.http.ResultCallback;

class UrlSuccessCallback implements ResultCallback {
    final AdRequestLoader loader;
    final String url;

    UrlSuccessCallback(AdRequestLoader loader,  String url) {
        this.loader = loader;
        this.url = url;
    }

    @Override
    public void onSuccess(HttpResponse httpResponse) {
        if (loader.getView() != null) {
            loader.getView().onTrackingSuccess(this.url);
        }
    }
}
