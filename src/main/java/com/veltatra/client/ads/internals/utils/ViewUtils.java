/*
 * Resizes a view in place through its existing layout params.
 */
package com.veltatra.client.ads.internals.utils;

import android.view.View;
import android.view.ViewGroup;

public class ViewUtils {
    /** Changes only the size of the view's current layout params, so their rules stay. */
    public static void setSize(View view, int width, int height) {
        // The view must already have layout params, else this is null and the next line throws.
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.width = width;
        lp.height = height;
        view.setLayoutParams(lp);
    }
}
