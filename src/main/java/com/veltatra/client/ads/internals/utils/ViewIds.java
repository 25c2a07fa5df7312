/*
 * Delegates to View.generateViewId, whose ids do not clash with build-time resource ids.
 */
package com.veltatra.client.ads.internals.utils;

import android.view.View;

public class ViewIds {
    public static int generateViewId() {
        return View.generateViewId();
    }
}
