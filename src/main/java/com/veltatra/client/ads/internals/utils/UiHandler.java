/*
 * Lazily creates one Handler on the main looper; synchronized so concurrent first calls share it.
 */
package com.veltatra.client.ads.internals.utils;

import android.os.Handler;
import android.os.Looper;

public class UiHandler {
    private static Handler handler;

    public static synchronized Handler getMainHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        return handler;
    }
}
