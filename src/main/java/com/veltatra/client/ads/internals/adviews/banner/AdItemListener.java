/*
 * Declares the two steps a banner needs per ad: drawing the ad into its ImageView and reacting to
 * a click at a page position.
 */
package com.veltatra.client.ads.internals.adviews.banner;

import android.view.View;
import android.widget.ImageView;

import com.veltatra.client.ads.internals.proto.MobileAdProto530;

/**
 * Renders a banner ad into its image view and handles a click on the ad at a position.
 */
interface AdItemListener {
    void renderImageAd(MobileAdProto530.Ad ad, ImageView imageView);

    void handleAdClick(int position, MobileAdProto530.Ad ad, View adView);
}
