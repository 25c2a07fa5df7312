/*
 * Turns ActionCallback events into numbered calls on the host listener Map, through a
 * FunctionInvoker built from that Map; only onError passes an argument, the message.
 */
package com.veltatra.client.ads.internals.sdkbridge;

import com.veltatra.client.ads.internals.callbacks.ActionCallback;
import com.veltatra.client.ads.internals.utils.FunctionInvoker;

import java.util.Map;

/**
 * Sends banner and interstitial events to the host listener: 1 shown, 2 clicked, 3 message,
 * 4 closed, 5 loaded.
 */
public class AdEventAdapter implements ActionCallback {
    /**
     * Protected so that subclasses can send further numbered events through the same listener.
     */
    protected final FunctionInvoker bridge;

    public AdEventAdapter(Map map) {
        bridge = new FunctionInvoker(map);
    }

    @Override
    public void onShown() {
        bridge.invoke(1);
    }

    @Override
    public void onClicked() {
        bridge.invoke(2);
    }

    @Override
    public void onError(String message) {
        bridge.invoke(3, message);
    }

    @Override
    public void onClosed() {
        bridge.invoke(4);
    }

    @Override
    public void onLoaded() {
        bridge.invoke(5);
    }
}
