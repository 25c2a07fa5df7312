/*
 * Accepts lifecycle events as numbered calls through FunctionDispatcher and passes each one to the
 * ActivityLifecycle given to the constructor. Ids 1 to 9 map one to one onto the lifecycle
 * methods. Arguments arrive in an Args list and are cast here. For onCreate, the Map argument is
 * wrapped in an ActivityLifecycleBridge that becomes the delegate's parent. onKeyDown is the only
 * call whose result is returned; every other id, known or unknown, returns null.
 */
package com.veltatra.client.ads.internals.sdkbridge;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.veltatra.client.ads.internals.utils.FunctionDispatcher;

import java.util.Map;

/**
 * Receives numbered calls through FunctionDispatcher and routes them to an ActivityLifecycle delegate.
 */
@SuppressWarnings("unused")
public class WebAdActivityProxy extends FunctionDispatcher implements ActivityLifecycle {
    /**
     * The remote caller must use these ids; each one selects a single case in dispatchCall.
     */
    static final int sFUNC_onCreate = 1;
    static final int sFUNC_onDestroy = 2;
    static final int sFUNC_onStart = 3;
    static final int sFUNC_onStop = 4;
    static final int sFUNC_onPause = 5;
    static final int sFUNC_onResume = 6;
    static final int sFUNC_onActivityResult = 7;
    static final int sFUNC_onKeyDown = 8;
    static final int sFUNC_onBackPressed = 9;

    @Override
    public Object dispatchCall(int funcId, FunctionDispatcher.Args args) {
        switch (funcId) {
            case sFUNC_onCreate:
                // Argument 0 is the saved Bundle. Argument 1 is a Map, which is wrapped in an
                // ActivityLifecycleBridge and passed as the parent.
                onCreate((Bundle) args.get(0), new ActivityLifecycleBridge((Map)args.get(1))
                );
                break;
            case sFUNC_onDestroy:
                onDestroy();
                break;
            case sFUNC_onStart:
                onStart();
                break;
            case sFUNC_onStop:
                onStop();
                break;
            case sFUNC_onPause:
                onPause();
                break;
            case sFUNC_onResume:
                onResume();
                break;
            case sFUNC_onActivityResult:
                // This calls the delegate directly, which ends at the same method as this class's
                // onActivityResult. The Integer arguments are unboxed, so a null would throw
                // NullPointerException.
                delegate.onActivityResult((Integer) args.get(0),
                        (Integer) args.get(1),
                        (Intent) args.get(2));
                break;
            case sFUNC_onKeyDown:
                // The boolean result is boxed and returned; this is the only case that can return
                // a non-null value.
                return onKeyDown((Integer) args.get(0), (KeyEvent) args.get(1));
            case sFUNC_onBackPressed:
                onBackPressed();
                break;
            default:
                // Unknown ids are ignored without logging, unlike in BannerBridge.
                break;
        }
        return null;
    }


    private final ActivityLifecycle delegate;

    public WebAdActivityProxy(ActivityLifecycle delegate) {
        this.delegate = delegate;
    }


    @Override
    public void onCreate(Bundle savedInstanceState, ActivityLifecycle parent) {
        delegate.onCreate(savedInstanceState, parent);
    }

    @Override
    public void onDestroy() {
        delegate.onDestroy();
    }

    @Override
    public void onStart() {
        delegate.onStart();
    }

    @Override
    public void onStop() {
        delegate.onStop();
    }

    @Override
    public void onPause() {
        delegate.onPause();
    }

    @Override
    public void onResume() {
        delegate.onResume();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        delegate.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return delegate.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        delegate.onBackPressed();
    }
}
