/*
 * Reports a failed IP lookup to the log and to the view; in that case the prepared ad request is
 * never sent.
 */
package com.veltatra.client.ads.internals.mvp.presenter;

import com.veltatra.client.ads.internals.utils.Logger;
import com.veltatra.client.http.ErrorCallback;
import com.veltatra.client.http.HttpException;

class IpErrorCallback implements ErrorCallback {
    final AdRequestLoader loader;

    IpErrorCallback(AdRequestLoader loader) {
        this.loader = loader;
    }

    @Override
    public void onError(HttpException e) {
        // A null exception becomes an empty message, so the log line and the view call still run.
        String message = e == null ? "" : e.getMessage();
        Logger.e("get ip fail, error:" + message);
        if (this.loader.getView() != null) {
            this.loader.getView().onError(message);
        }
    }
}
