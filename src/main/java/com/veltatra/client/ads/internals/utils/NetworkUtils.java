/*
 * Reads the active network from ConnectivityManager to tell whether the device is online and to
 * rank the connection as a small code.
 */
package com.veltatra.client.ads.internals.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetworkUtils {

    public static boolean isConnected(Context context) {
        NetworkInfo info = getActiveInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * 0 no network, 1 2G, 2 3G, 3 4G or newer, 4 Wi-Fi.
     */
    public static int getNetworkType(Context context) {
        NetworkInfo info = getActiveInfo(context);
        // A network that is present but not connected counts as no network.
        if (info == null || !info.isConnected()) return 0;
        // Wi-Fi is checked before the mobile subtype, so it always wins.
        if (info.getType() == ConnectivityManager.TYPE_WIFI) return 4;
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return 1;
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_NR:
                return 3;
            default:
                // Any other subtype, including an unknown one, counts as 3G; for example UMTS
                // gives 2.
                return 2;
        }
    }

    private static NetworkInfo getActiveInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when the service is missing or no network is active; both callers treat null as
        // offline.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}
