/*
 * Reports the error message of an ad request sent after an IP lookup to the loader's view, if one
 * is attached. The loader is reached through the IP callback that sent the request.
 */
package com.veltatra.client.ads.internals.mvp.presenter;

import com.veltatra.client.http.ErrorCallback;
import com.veltatra.client.http.HttpException;

class AdErrorCallback implements ErrorCallback {
    final IpSuccessCallback ipCallback;

    AdErrorCallback(IpSuccessCallback ipCallback) {
        this.ipCallback = ipCallback;
    }

    @Override
    public void onError(HttpException e) {
        if (ipCallback.loader.getView() != null) {
            ipCallback.loader.getView().onError(e.getMessage());
        }
    }
}
