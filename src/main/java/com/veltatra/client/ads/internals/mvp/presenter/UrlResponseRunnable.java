/*
 * Runs on the main thread and hands a fetched response body to the view's tracking callback, and
 * does nothing when no view is attached.
 */
package com.veltatra.client.ads.internals.mvp.presenter;

class UrlResponseRunnable implements Runnable {
    final UrlResponseCallback parent;
    final String body;

    UrlResponseRunnable(UrlResponseCallback parent, String body) {
        this.parent = parent;
        this.body = body;
    }

    @Override
    public void run() {
        if (parent.loader.getView() != null) {
            parent.loader.getView().onTrackingSuccess(body);
        }
    }
}
