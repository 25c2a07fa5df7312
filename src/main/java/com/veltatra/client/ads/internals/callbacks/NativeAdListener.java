/*
 * Both methods receive the view the ad is bound to, so one listener can serve several native ad
 * views.
 */
package com.veltatra.client.ads.internals.callbacks;

import android.view.View;

import com.veltatra.client.ads.internals.entity.AdBounds;

/**
 * Shown and click events of one native ad; the bounds may be null.
 */
public interface NativeAdListener {
    void onShown(View view);

    void onClicked(View view, AdBounds bounds);
}
