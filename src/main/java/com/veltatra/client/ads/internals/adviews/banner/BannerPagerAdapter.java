/*
 * Supplies one image page per ad to the banner's InfiniteViewPager. Each page is rendered and
 * wired for clicks through the AdItemListener, which for banners is BannerAdCallback. Page
 * creation, removal and view recycling are inherited from BasePagerAdapter.
 */
package com.veltatra.client.ads.internals.adviews.banner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.veltatra.client.ads.internals.proto.MobileAdProto530;

import java.util.List;

class BannerPagerAdapter extends BasePagerAdapter {

    private final Context mContext;
    private final LayoutInflater inflater;
    private List<MobileAdProto530.Ad> ads;
    private AdItemListener listener;
    private final InfiniteViewPager viewPager;
    private final boolean loop;

    public void setAds(List<MobileAdProto530.Ad> ads) {
        // A null or empty list is rejected, so getView can always index ads once data is set.
        if (ads == null || ads.size() == 0)
            throw new IllegalArgumentException("list can not be null or has an empty size");
        this.ads = ads;
        // Goes through BasePagerAdapter, which scraps the active views before the pager refreshes.
        notifyDataSetChanged();
    }

    public BannerPagerAdapter(Context context, AdItemListener listener, InfiniteViewPager viewPager, boolean loop) {
        super();
        mContext = context;
        this.listener = listener;
        inflater = LayoutInflater.from(mContext);
        this.viewPager = viewPager;
        this.loop = loop;
    }

    @Override
    public int getItemCount() {
        // Reports zero pages until setAds has been called.
        return ads == null ? 0 : ads.size();
    }

    /** Each page is an image of its ad; a click reports the page's position. */
    @Override
    public View getView(final int position, View convertView, ViewGroup container) {
        final MobileAdProto530.Ad ad = ads.get(position);
        ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // renderImageAd loads the image and appends an impressions entry each time a page is
        // instantiated.
        listener.renderImageAd(ad, imageView);
        // position and ad are captured per page, so each page reports its own index and ad on
        // click.
        imageView.setOnClickListener(v -> listener.handleAdClick(position, ad, v));
        return imageView;
    }
}
