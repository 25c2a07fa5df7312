/*
 * Declares the Activity callbacks the bridge passes on; onCreate also receives another
 * ActivityLifecycle as its parent, and onKeyDown is the only one that returns a result.
 */
package com.veltatra.client.ads.internals.sdkbridge;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

/**
 * Activity lifecycle as the bridge carries it; ids 1 to 9 follow the declaration order.
 */
public interface ActivityLifecycle {
    void onCreate(Bundle savedInstanceState, ActivityLifecycle parent);
    void onDestroy();
    void onStart();
    void onStop();
    void onPause();
    void onResume();
    void onActivityResult(int requestCode, int resultCode, Intent data);
    boolean onKeyDown(int keyCode, KeyEvent event);
    void onBackPressed();
}
