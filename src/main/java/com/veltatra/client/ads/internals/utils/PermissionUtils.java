/*
 * Checks runtime permissions for the current process and asks the host to request missing ones
 * through its own activity; one eagerly created instance serves all callers.
 */
package com.veltatra.client.ads.internals.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Process;

import com.veltatra.client.ads.internals.SdkEnvironment;

public class PermissionUtils {
    private static final PermissionUtils instance = new PermissionUtils();

    public static PermissionUtils getInstance() {
        return instance;
    }

    /**
     * Returns true for an empty array, and false at the first permission not granted to this pid
     * and uid.
     */
    public boolean checkPermissions(Context context, String[] permissions) {
        for (String p : permissions) {
            if (context.checkPermission(p, Process.myPid(), Process.myUid()) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Starts the host's permission activity with the "permissions" extra; does nothing when the
     * host gave none. The listener is unused.
     */
    public void requestPermissions(Context context, Object listener, String[] permissions) {
        Class activityClass = SdkEnvironment.getInstance().activityPermissionClass;
        if (activityClass != null) {
            Intent intent = new Intent(context, activityClass);
            intent.putExtra("permissions", permissions);
            // Starting an activity from a context that is not an activity needs a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
