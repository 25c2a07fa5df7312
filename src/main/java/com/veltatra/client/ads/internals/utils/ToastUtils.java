/*
 * Shows a short toast from any thread by posting to the main-looper handler from UiHandler.
 */
package com.veltatra.client.ads.internals.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
    /**
     * Callers may run on worker threads, so the toast is posted to the main looper.
     */
    public static void showToast(final Context context, final String message) {
        UiHandler.getMainHandler().post(new Runnable() {
            @Override
            public void run() {
                // Runs later on the main thread, after showToast has returned.
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
