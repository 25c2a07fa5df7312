/*
 * Device capability checks: screen width in pixels, whether the platform version lets the custom
 * downloader pause and resume, and whether the system downloads provider package can be used.
 */
package com.veltatra.client.ads.internals.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Build;

public class DeviceUtils {

    private static final String DOWNLOADS_PACKAGE = "com.android.providers.downloads";

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Whether the custom downloader can pause and resume here: it follows network changes through
     * {@link ConnectivityManager#CONNECTIVITY_ACTION}, which the platform stopped supporting as a
     * reliable signal in API 28 (Android 9).
     */
    public static boolean canPause() {
        // True on API 27 and below, false from P (28) on.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.P;
    }

    /** Whether the system downloads provider is installed and enabled. */
    public static boolean isDownloadManagerAvailable(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            // Throws IllegalArgumentException when the package is not installed; the catch turns
            // that into false.
            int state = pm.getApplicationEnabledSetting(DOWNLOADS_PACKAGE);
            // Any of the three disabled states means unavailable, whatever the manifest says.
            if (state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                    || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER
                    || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED) {
                return false;
            }
            // The default state defers to the enabled flag of the package's manifest.
            return state == PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                    || pm.getApplicationInfo(DOWNLOADS_PACKAGE, 0).enabled;
        } catch (IllegalArgumentException | PackageManager.NameNotFoundException e) {
            // A missing package in either lookup reads as unavailable, never as an error.
            return false;
        }
    }
}
