/*
 * Handles the ad response to a request sent after an IP lookup. The body is parsed as a
 * MobadsResponse and posted to the main thread for the view.
 */
package com.veltatra.client.ads.internals.mvp.presenter;

import com.veltatra.client.ads.internals.proto.MobileAdProto530;
import com.veltatra.client.ads.internals.utils.Logger;
import com.veltatra.client.http.HttpResponse;
import com.veltatra.client.http.ResultCallback;
import com.google.protobuf.InvalidProtocolBufferException;

class AdSuccessCallback implements ResultCallback {
    final IpSuccessCallback ipCallback;

    AdSuccessCallback(IpSuccessCallback ipCallback) {
        this.ipCallback = ipCallback;
    }

    @Override
    public void onSuccess(HttpResponse response) {
        try {
            MobileAdProto530.MobadsResponse resp = MobileAdProto530.MobadsResponse.parseFrom(response.getBody());
            // Only the parsed response is posted; the view is looked up again when the runnable
            // runs.
            this.ipCallback.loader.handler.post(new AdSuccessRunnable(this, resp));
        } catch (InvalidProtocolBufferException e) {
            // On a parse failure, the view is told directly on this callback's thread, not through
            // the handler, and the failure is logged.
            if (ipCallback.loader.getView() != null)
                ipCallback.loader.getView().onError(e.getMessage());
            Logger.e("parse response to Mobile ads response InvalidProtocolBufferException:" + e.getMessage());
        }
    }
}
