/*
 * Renders image banner ads and handles their clicks, writing straight into the package-visible
 * fields of the BannerAdView it wraps. renderImageAd acts only when the ad's first material is an
 * IMAGE creative with a non-empty first image source. For such an ad it appends a tracking
 * reporter, or null, to the view's impressions list and loads the image with Glide. It then shows
 * the close button, the label and the view, notifies the listener, sets adShown and tracks
 * display. handleAdClick uses the click position to look up the matching impressions entry and
 * tracks the click with clickInfo before delegating to AdUtils.handleClick.
 */
package com.veltatra.client.ads.internals.adviews.banner;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.veltatra.client.ads.internals.callbacks.AdImpression;
import com.veltatra.client.ads.internals.entity.AdData;
import com.veltatra.client.ads.internals.entity.AdDataParser;
import com.veltatra.client.ads.internals.proto.MobileAdProto530;
import com.veltatra.client.ads.internals.tracking.TrackingReporter;
import com.veltatra.client.ads.internals.utils.AdUtils;
import com.bumptech.glide.Glide;

import java.util.List;

class BannerAdCallback implements AdItemListener {
    final BannerAdView bannerView;

    BannerAdCallback(BannerAdView bannerAdView) {
        bannerView = bannerAdView;
    }

    @Override
    public void renderImageAd(MobileAdProto530.Ad ad, ImageView imageView) {
        // Only the first material of the ad is considered; an ad with no meta groups yields null
        // and is ignored.
        MobileAdProto530.MaterialMeta material = ad.getMetaGroupCount() > 0 ? ad.getMetaGroup(0) : null;
        // Creative types are compared by their protobuf numeric value.
        if (material != null && material.getCreativeType().getNumber() == MobileAdProto530.MaterialMeta.CreativeType.IMAGE.getNumber()) {
            if (material.getImageSrcCount() > 0 && !TextUtils.isEmpty(material.getImageSrc(0))) {
                TrackingReporter impression = null;
                // Every rendered ad gets an entry, null for an ad without tracking entries, so the
                // list stays aligned with the ad positions.
                if (ad.getAdTrackingList() != null && !ad.getAdTrackingList().isEmpty()) {
                    // The tracking reporter is built from the AdData parsed out of this ad.
                    AdDataParser parser = new AdDataParser(ad);
                    AdData adData = parser.toAdData();
                    impression = new TrackingReporter.TrackingBuilder().setAdData(adData).build();
                }
                // impressions is recreated on every response in BannerAdView.onResponse, so
                // entries accumulate per render within one response.
                bannerView.impressions.add(impression);
                try {
                    // Only exceptions thrown during this call reach the catch below.
                    Glide.with(bannerView.mContext).load(material.getImageSrc(0)).asBitmap().into(imageView);
                    bannerView.closeButton.setVisibility(View.VISIBLE);
                    bannerView.adLabel.setVisibility(View.VISIBLE);
                    bannerView.setVisibility(View.VISIBLE);
                    if (bannerView.adListener != null) {
                        bannerView.adListener.onShown();
                    }
                    // adShown gates the onClosed callback in BannerAdView.closeAd.
                    bannerView.adShown = true;

                    // Display is tracked only after the views are shown and onShown has fired.
                    if (impression != null) {
                        impression.trackDisplay();
                    }
                } catch (Exception e) {
                    // On failure the close button, label and whole banner are hidden again, and
                    // the exception message goes to onError.
                    bannerView.closeButton.setVisibility(View.GONE);
                    bannerView.adLabel.setVisibility(View.GONE);
                    bannerView.setVisibility(View.GONE);
                    if (bannerView.adListener != null) {
                        bannerView.adListener.onError(e.getMessage());
                    }
                }
            }
        }
    }

    @Override
    public void handleAdClick(int position, MobileAdProto530.Ad ad, View adView) {
        MobileAdProto530.MaterialMeta material = ad.getMetaGroupCount() > 0 ? ad.getMetaGroup(0) : null;
        if (material != null && material.getCreativeType().getNumber() == MobileAdProto530.MaterialMeta.CreativeType.IMAGE.getNumber()) {
            List<MobileAdProto530.Tracking> trackings = ad.getAdTrackingList();
            if (trackings != null && !trackings.isEmpty()) {
                if (bannerView.impressions != null && !bannerView.impressions.isEmpty()) {
                    // position indexes impressions in the order renderImageAd added entries.
                    AdImpression impression = bannerView.impressions.get(position);
                    if (impression != null) {
                        // clickInfo carries the down and up coordinates recorded by
                        // BannerTouchListener.
                        impression.trackClick(bannerView.clickInfo);
                    }
                }
            }
            // The click is handled even when the ad has no tracking entries; only click tracking
            // is skipped then.
            AdUtils.handleClick(bannerView.mContext, material.getInteractionType(), material.getClickUrl(), material.getAppPackage(), ad, bannerView.clickInfo);
            // onClicked fires after the click has been handled.
            if (bannerView.adListener != null) {
                bannerView.adListener.onClicked();
            }
        }
    }
}
