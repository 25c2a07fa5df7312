/*
 * Click listener for the single-ad layout; it always reports position 0 and the first ad in its
 * list, together with the banner's adImageView. The click is therefore tracked against the first
 * impressions entry.
 */
package com.veltatra.client.ads.internals.adviews.banner;

import android.view.View;

import com.veltatra.client.ads.internals.proto.MobileAdProto530;

import java.util.List;

class BannerClickListener implements View.OnClickListener {
    final BannerAdView bannerView;
    final AdItemListener adItemListener;
    final List<MobileAdProto530.Ad> ads;

    BannerClickListener(BannerAdView bannerAdView, AdItemListener adItemListener, List<MobileAdProto530.Ad> ads) {
        bannerView = bannerAdView;
        this.adItemListener = adItemListener;
        this.ads = ads;
    }

    @Override
    public void onClick(View v) {
        this.adItemListener.handleAdClick(0, this.ads.get(0), bannerView.adImageView);
    }
}
