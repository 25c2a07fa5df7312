package com.veltatra.client.ads.internals.mvp.presenter;

class UrlResponseRunnable implements Runnable {
    final UrlResponseCallback parent;
    final String ip;

    UrlResponseRunnable(UrlResponseCallback parent, String ip) {
        this.parent = parent;
        this.ip = ip;
    }

    @Override
    public void run() {
        if (parent.loader.getView() != null) {
            parent.loader.getView().onTrackingSuccess(ip);
        }
    }
}
