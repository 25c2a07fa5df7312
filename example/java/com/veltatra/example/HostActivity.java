/*
 * Hands the whole lifecycle of the host's $activityClass to the SDK. onCreate builds the delegate
 * from factory id 6 with this activity and ExampleHost.videoListener, and every later lifecycle
 * and key override only forwards to it. The Activity's own super methods run only when the
 * delegate calls back through the ActivityLifecycle parent passed to its onCreate, so the delegate
 * decides when they run.
 */
package com.veltatra.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.veltatra.client.ads.internals.sdkbridge.ActivityLifecycleBridge;
import com.veltatra.client.ads.internals.sdkbridge.ActivityLifecycle;

import java.util.Map;

/**
 * The host's $activityClass: the SDK shows landing pages and video ads in it. Every lifecycle call
 * goes to the SDK's delegate (factory id 6); the SDK calls back through the parent below when the
 * Activity's own (super) part is to run.
 */
public class HostActivity extends Activity {
    private ActivityLifecycleBridge sdk;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // ExampleHost.videoListener must be set before the SDK starts this activity, or the
        // delegate receives null as its listener.
        sdk = new ActivityLifecycleBridge((Map) ExampleHost.factory().put(6, new Object[]{this, ExampleHost.videoListener}));
        sdk.onCreate(savedInstanceState, new ActivityLifecycle() {
            // Android requires overridden lifecycle methods to reach super, so if the delegate
            // never calls this back the framework throws SuperNotCalledException.
            public void onCreate(Bundle b, ActivityLifecycle parent) { HostActivity.super.onCreate(b); }
            public void onDestroy() { HostActivity.super.onDestroy(); }
            public void onStart() { HostActivity.super.onStart(); }
            public void onStop() { HostActivity.super.onStop(); }
            public void onPause() { HostActivity.super.onPause(); }
            public void onResume() { HostActivity.super.onResume(); }
            public void onActivityResult(int req, int res, Intent data) { HostActivity.super.onActivityResult(req, res, data); }
            public boolean onKeyDown(int keyCode, KeyEvent event) { return HostActivity.super.onKeyDown(keyCode, event); }
            public void onBackPressed() { HostActivity.super.onBackPressed(); }
        });
    }

    @Override
    protected void onStart() { sdk.onStart(); }

    @Override
    protected void onStop() { sdk.onStop(); }

    @Override
    protected void onPause() { sdk.onPause(); }

    @Override
    protected void onResume() { sdk.onResume(); }

    @Override
    protected void onDestroy() { sdk.onDestroy(); }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) { sdk.onActivityResult(requestCode, resultCode, data); }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) { return sdk.onKeyDown(keyCode, event); }

    @Override
    public void onBackPressed() { sdk.onBackPressed(); }
}
