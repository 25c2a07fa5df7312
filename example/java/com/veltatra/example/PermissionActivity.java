/*
 * Requests the permissions passed in the permissions extra, with request code 1, and finishes on
 * any result, granted or not. With a missing or empty list it finishes without asking.
 */
package com.veltatra.example;

import android.app.Activity;
import android.os.Bundle;

/** The host's $activityPermissionClass: asks for the "permissions" the SDK names, then finishes. */
public class PermissionActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] permissions = getIntent().getStringArrayExtra("permissions");
        if (permissions == null || permissions.length == 0) {
            finish();
            return;
        }
        requestPermissions(permissions, 1);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        finish();
    }
}
