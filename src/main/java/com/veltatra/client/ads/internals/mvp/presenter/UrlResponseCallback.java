/*
 * Takes the body of a prefetched URL and posts it to the main thread, where the view receives it
 * as a tracking success.
 */
package com.veltatra.client.ads.internals.mvp.presenter;

import com.veltatra.client.http.HttpResponse;
import com.veltatra.client.http.ResultCallback;

class UrlResponseCallback implements ResultCallback {
    final AdRequestLoader loader;

    UrlResponseCallback(final AdRequestLoader loader) {
        this.loader = loader;
    }

    @Override
    public void onSuccess(HttpResponse httpResponse) {
        String body = httpResponse.getBodyAsString();
        loader.handler.post(new UrlResponseRunnable(this, body));
    }
}
