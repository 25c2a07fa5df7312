package com.veltatra.client.ads.internals.sdkbridge;

import android.content.Intent;
import android.os.IBinder;

import com.veltatra.client.ads.internals.utils.FunctionDispatcher;
import com.veltatra.client.ads.internals.utils.Logger;

/**
 * Forwards each service lifecycle call to target unchanged, so the wrapped object alone decides
 * the results that the direct overrides return.
 */
public class ServiceProxy extends FunctionDispatcher implements ServiceLifecycle {
    private final ServiceLifecycle target;

    ServiceProxy(ServiceLifecycle target){
        this.target = target;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return target.onBind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return target.onUnbind(intent);
    }

    @Override
    public void onRebind(Intent intent) {
        target.onRebind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return target.onStartCommand(intent,flags,startId);
    }

    @Override
    public void onCreate() {
        target.onCreate();
    }

    @Override
    public void onDestroy() {
        target.onDestroy();
    }

    // Routes bridged calls by function id to the service lifecycle methods.
    @Override
    public Object dispatchCall(int funcId, Args args) {
        // Function ids 1 to 6 follow the order of the overrides above. Ids 1 and 4 pass target's
        // result back to the caller; id 2 always returns false and the rest return null.
        switch (funcId) {
            case 1:
                return onBind((Intent)args.get(0));
            case 2:
                onUnbind((Intent)args.get(0));
                return false;
            case 3:
                onRebind((Intent)args.get(0));
                break;
            case 4:
                // Arguments 1 and 2 must be boxed Integers, because the casts unbox them and a
                // null there throws NullPointerException.
                return onStartCommand((Intent)args.get(0),(Integer)args.get(1),(Integer)args.get(2));
            case 5:
                onCreate();
                break;
            case 6:
                onDestroy();
                break;
            default:
                Logger.warn("unknown fundId:"+funcId);
                break;
        }
        return null;
    }
}
