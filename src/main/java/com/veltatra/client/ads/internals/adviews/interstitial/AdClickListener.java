/*
 * Handles a tap on the interstitial image, but only when the ad has a meta group. It reports the
 * click with the touch bounds TouchListener recorded, tells the host callback, and passes the
 * meta's interaction type, click URL and package to AdUtils.handleClick. It reads clickPosition
 * and listener from the shared InterstitialAdView at tap time, not at construction.
 */
package com.veltatra.client.ads.internals.adviews.interstitial;

import android.view.View;

import com.veltatra.client.ads.internals.proto.MobileAdProto530;
import com.veltatra.client.ads.internals.tracking.TrackingReporter;
import com.veltatra.client.ads.internals.utils.AdUtils;

class AdClickListener implements View.OnClickListener {
    final InterstitialAdView adView;
    final MobileAdProto530.MaterialMeta meta;
    final TrackingReporter tracker;
    final MobileAdProto530.Ad adItem;

    AdClickListener(InterstitialAdView adView, MobileAdProto530.MaterialMeta meta, TrackingReporter tracker, MobileAdProto530.Ad adItem) {
        this.adView = adView;
        this.meta = meta;
        this.tracker = tracker;
        this.adItem = adItem;
    }

    @Override
    public void onClick(View view) {
        if (meta != null) {
            if (tracker != null) {
                tracker.trackClick(adView.clickPosition);
            }
            if (adView.listener != null) {
                adView.listener.onClicked();
            }
            AdUtils.handleClick(adView.context, meta.getInteractionType(), meta.getClickUrl(), meta.getAppPackage(), adItem, adView.clickPosition);
        }
    }
}
