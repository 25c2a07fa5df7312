package com.veltatra.client.ads.internals.sdkbridge;

import java.util.Map;

import com.veltatra.client.ads.internals.callbacks.AdListener;
import com.veltatra.client.ads.internals.utils.FunctionInvoker;

/**
 * Maps each callback to a fixed function id on the map side: onSuccess 1, onClick 2, onError 3,
 * onClose 4. The two sides must keep this numbering in step.
 */
public class ViewCallbackProxy implements AdListener {
    protected final FunctionInvoker bridge;

    public ViewCallbackProxy(Map map){
        bridge = new FunctionInvoker(map);
    }

    @Override
    public void onClose() {
        bridge.invoke(4);
    }

    @Override
    public void onError(String message) {
        bridge.invoke(3,message);
    }

    @Override
    public void onSuccess() {
        bridge.invoke(1);
    }

    @Override
    public void onClick() {
        bridge.invoke(2);
    }
}
