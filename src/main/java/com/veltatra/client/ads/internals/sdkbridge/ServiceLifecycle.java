/*
 * Declares the Service callbacks that ServiceProxy forwards by number, with the same signatures as
 * Android's Service methods.
 */
package com.veltatra.client.ads.internals.sdkbridge;

import android.content.Intent;
import android.os.IBinder;

/**
 * Service lifecycle as ServiceProxy carries it; ids 1 to 6 follow the declaration order.
 */
public interface ServiceLifecycle {
    IBinder onBind(Intent intent);
    boolean onUnbind(Intent intent);
    void onRebind(Intent intent);
    int onStartCommand(Intent intent, int flags, int startId);
    void onCreate();
    void onDestroy();
}
