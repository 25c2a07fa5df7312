/*
 * Routes clicks on the banner's close button to BannerAdView.closeAd, which hides the banner and
 * stops its countdown.
 */
package com.veltatra.client.ads.internals.adviews.banner;

import android.view.View;

class BannerCloseListener implements View.OnClickListener {
    final BannerAdView bannerView;

    BannerCloseListener(BannerAdView view) {
        bannerView = view;
    }

    @Override
    public void onClick(View v) {
        bannerView.closeAd();
    }
}
