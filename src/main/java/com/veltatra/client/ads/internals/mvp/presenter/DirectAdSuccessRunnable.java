/*
 * Runs on the main thread and gives a parsed ad response from the cached-IP path to the loader's
 * view.
 */
package com.veltatra.client.ads.internals.mvp.presenter;

import com.veltatra.client.ads.internals.mvp.view.base.AdView;
import com.veltatra.client.ads.internals.proto.MobileAdProto530;

class DirectAdSuccessRunnable implements Runnable {
    final DirectAdSuccessCallback parent;
    final MobileAdProto530.MobadsResponse response;

    DirectAdSuccessRunnable(DirectAdSuccessCallback parent, MobileAdProto530.MobadsResponse response) {
        this.parent = parent;
        this.response = response;
    }

    @Override
    public void run() {
        AdView view = parent.loader.getView();
        // Skipped when no view is attached at run time; otherwise onResponse comes before
        // onRequestFinish.
        if (view != null) {
            view.onResponse(response);
            view.onRequestFinish();
        }
    }
}
