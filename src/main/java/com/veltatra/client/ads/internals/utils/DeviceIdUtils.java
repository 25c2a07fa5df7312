/*
 * Three device identifiers: the telephony device id, the Settings.Secure ANDROID_ID string, and a
 * UUID computed only from Build fields, which needs no permission.
 */
package com.veltatra.client.ads.internals.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.UUID;

public class DeviceIdUtils {

    /**
     * Needs READ_PHONE_STATE; newer platforms throw SecurityException for normal apps.
     */
    public static String getDeviceId(Context context) {
        return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Stable per device model: a name-based UUID of the build's board, brand, device, model and product.
     */
    public static String generateDeviceIdentifier() {
        // nameUUIDFromBytes gives a version 3, MD5-based UUID, so devices with identical Build
        // values get the same string.
        return UUID.nameUUIDFromBytes((Build.BOARD + Build.BRAND + Build.DEVICE + Build.MODEL + Build.PRODUCT).getBytes()).toString();
    }
}
