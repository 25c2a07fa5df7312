/*
 * Forwards each service lifecycle call to the SDK's delegate, built from factory id 7 with this
 * service, by fixed operation numbers. Create is 5, start command 4, bind, unbind and rebind 1, 2
 * and 3, and destroy 6.
 */
package com.veltatra.example;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.veltatra.client.ads.internals.utils.FunctionInvoker;

import java.util.Map;

/** The host's $serviceClass: app downloads run in it, through the SDK's service delegate (factory id 7). */
public class HostService extends Service {
    private FunctionInvoker sdk;

    @Override
    public void onCreate() {
        super.onCreate();
        sdk = new FunctionInvoker((Map) ExampleHost.factory().put(7, new Object[]{this}));
        sdk.invoke(5);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return (Integer) sdk.invoke(4, intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        sdk.invoke(1, intent);
        // No binder is returned, so binding yields no IBinder whatever the delegate does.
        return null;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return (Boolean) sdk.invoke(2, intent);
    }

    @Override
    public void onRebind(Intent intent) {
        sdk.invoke(3, intent);
    }

    @Override
    public void onDestroy() {
        // The delegate is told first, while the service is still alive, before the framework part
        // is torn down.
        sdk.invoke(6);
        super.onDestroy();
    }
}
