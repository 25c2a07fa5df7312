/*
 * Forwards connectivity broadcasts to listeners in a static set, so registration is process-wide
 * and does not depend on any receiver instance. Each CONNECTIVITY_ACTION maps NetworkUtils's type
 * code to a NetType and calls every listener on the thread running onReceive.
 */
package com.veltatra.client.ads.internals.download.manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.veltatra.client.ads.internals.utils.NetworkUtils;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Receives CONNECTIVITY_ACTION and tells every registered listener the new network type.
 */
public class GlobleNetMonitor extends BroadcastReceiver {

    /** In the order of NetworkUtils.getNetworkType's codes 0-4. */
    public enum NetType { NET_NO, NET_2G, NET_3G, NET_4G, NET_WIFI }

    public interface NetworkListener {
        void onNetworkChanged(NetType netType);
    }

    /**
     * Copy-on-write, so listeners may unregister during dispatch without breaking the loop, and
     * duplicates are ignored.
     */
    private static final Set<NetworkListener> listeners = new CopyOnWriteArraySet<NetworkListener>();

    public static void register(NetworkListener listener) {
        listeners.add(listener);
    }

    public static void unregister(NetworkListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            // The code indexes values() directly, so it must lie in 0-4 or this throws.
            NetType type = NetType.values()[NetworkUtils.getNetworkType(context)];
            for (NetworkListener listener : listeners) {
                listener.onNetworkChanged(type);
            }
        }
    }
}
