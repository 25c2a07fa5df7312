package com.veltatra.client.ads.internals.callbacks;

/**
 * Ad events of the banner and the interstitial: onStart shown, onStop clicked, onPause closed,
 * onCancel ads loaded, onMessage an error.
 */
public interface ActionCallback {
    void onStart();

    void onStop();

    void onPause();

    void onCancel();

    void onMessage(String message);
}
