/*
 * onSuccess reports the splash as shown; onError carries a text message.
 */
package com.veltatra.client.ads.internals.callbacks;

/**
 * Splash events: shown, error, click and close.
 */
public interface AdListener {
    void onSuccess();

    void onError(String message);

    void onClick();

    void onClose();
}
