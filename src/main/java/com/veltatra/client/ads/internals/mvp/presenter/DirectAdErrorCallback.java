/*
 * Passes the error message of an ad request sent with a cached IP to the loader's view, if one is
 * attached.
 */
package com.veltatra.client.ads.internals.mvp.presenter;

import com.veltatra.client.http.ErrorCallback;
import com.veltatra.client.http.HttpException;

class DirectAdErrorCallback implements ErrorCallback {
    final AdRequestLoader loader;

    DirectAdErrorCallback(AdRequestLoader loader) {
        this.loader = loader;
    }

    @Override
    public void onError(HttpException e) {
        if (this.loader.getView() != null) {
            this.loader.getView().onError(e.getMessage());
        }
    }
}
