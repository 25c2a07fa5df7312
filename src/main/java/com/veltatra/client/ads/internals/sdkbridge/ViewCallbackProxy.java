package com.veltatra.client.ads.internals.sdkbridge;

import java.util.Map;

import com.veltatra.client.ads.internals.callbacks.ViewCallback;
import com.veltatra.client.ads.internals.utils.MapInvoker;

/**
 * Maps each callback to a fixed function id on the map side: onShow 1, onHide 2, onMessage 3,
 * onClose 4. The two sides must keep this numbering in step.
 */
public class ViewCallbackProxy implements ViewCallback {
    protected final MapInvoker bridge;

    public ViewCallbackProxy(Map map){
        bridge = new MapInvoker(map);
    }

    @Override
    public void onClose() {
        bridge.invoke(4);
    }

    @Override
    public void onMessage(String message) {
        bridge.invoke(3,message);
    }

    @Override
    public void onShow() {
        bridge.invoke(1);
    }

    @Override
    public void onHide() {
        bridge.invoke(2);
    }
}
