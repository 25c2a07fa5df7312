/*
 * Implemented by the caller of a banner or interstitial; onError carries a text message rather
 * than a code.
 */
package com.veltatra.client.ads.internals.callbacks;

/**
 * Ad events of the banner and the interstitial: shown, clicked, closed, ads loaded, and an error.
 */
public interface ActionCallback {
    void onShown();

    void onClicked();

    void onClosed();

    void onLoaded();

    void onError(String message);
}
