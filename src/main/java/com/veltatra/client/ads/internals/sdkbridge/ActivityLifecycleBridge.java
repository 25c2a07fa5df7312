/*
 * Forwards each ActivityLifecycle call across a map-backed FunctionInvoker, using a fixed function
 * id per method, from 1 for onCreate to 9 for onBackPressed, so the receiving side must use the
 * same numbering. Only onCreate and onKeyDown do more than pass their arguments on.
 */
package com.veltatra.client.ads.internals.sdkbridge;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import java.util.Map;

import com.veltatra.client.ads.internals.utils.FunctionInvoker;

public class ActivityLifecycleBridge implements ActivityLifecycle {
    private final FunctionInvoker bridge;

    public ActivityLifecycleBridge(Map map) {
        bridge = new FunctionInvoker(map);
    }

    @Override
    public void onCreate(Bundle savedInstanceState, ActivityLifecycle listener) {
        // A null listener is passed on as a null proxy rather than wrapped.
        WebAdActivityProxy parentProxy = null;
        if(listener != null){
            parentProxy = new WebAdActivityProxy(listener);
        }

        bridge.invoke(1,savedInstanceState,parentProxy);
    }

    @Override
    public void onDestroy() {
        bridge.invoke(2);
    }

    @Override
    public void onStart() {
        bridge.invoke(3);
    }

    @Override
    public void onStop() {
        bridge.invoke(4);
    }

    @Override
    public void onPause() {
        bridge.invoke(5);
    }

    @Override
    public void onResume() {
        bridge.invoke(6);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        bridge.invoke(7,requestCode,resultCode,data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The invoked function must return a Boolean; a null result throws on unboxing.
        return (Boolean)bridge.invoke(8,keyCode,event);
    }

    @Override
    public void onBackPressed() {
        bridge.invoke(9);
    }
}
