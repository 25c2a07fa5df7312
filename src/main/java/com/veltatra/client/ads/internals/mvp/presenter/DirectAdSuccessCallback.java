/*
 * Parses the response to an ad request sent with an already cached IP and posts it to the loader's
 * main-thread handler. It is handled the same way as on the IP-lookup path, but this callback
 * holds the loader directly.
 */
package com.veltatra.client.ads.internals.mvp.presenter;

import com.veltatra.client.ads.internals.proto.MobileAdProto530;
import com.veltatra.client.ads.internals.utils.Logger;
import com.veltatra.client.http.HttpResponse;
import com.veltatra.client.http.ResultCallback;
import com.google.protobuf.InvalidProtocolBufferException;

class DirectAdSuccessCallback implements ResultCallback {
    final AdRequestLoader loader;

    DirectAdSuccessCallback(AdRequestLoader loader) {
        this.loader = loader;
    }

    @Override
    public void onSuccess(HttpResponse response) {
        try {
            MobileAdProto530.MobadsResponse resp = MobileAdProto530.MobadsResponse.parseFrom(response.getBody());
            this.loader.handler.post(new DirectAdSuccessRunnable(this, resp));
        } catch (InvalidProtocolBufferException e) {
            // A malformed body is reported to the view at once on this callback's thread, without
            // the handler, and is then logged.
            if (loader.getView() != null)
                loader.getView().onError(e.getMessage());
            Logger.e("parse response to Mobile ads response InvalidProtocolBufferException:" + e.getMessage());
        }
    }
}
