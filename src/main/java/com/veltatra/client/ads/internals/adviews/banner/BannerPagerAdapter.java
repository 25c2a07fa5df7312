package com.veltatra.client.ads.internals.adviews.banner;

import android.content.Context;
import android.view.LayoutInflater;

import com.veltatra.client.ads.internals.proto.MobileAdProto530;

import java.util.List;

class BannerPagerAdapter extends AdPagerBase {

    private final Context mContext;
    private final LayoutInflater inflater;
    private List<MobileAdProto530.Ad> ads;
    private AdItemListener listener;
    private final InfiniteViewPager viewPager;
    private final boolean loop;

    /**
     * Rejects null or empty lists. Until setAds is called, getItemCount returns 0. The loop flag
     * is stored as given.
     */
    public void setAds(List<MobileAdProto530.Ad> ads) {
        if (ads == null || ads.size() == 0)
            throw new IllegalArgumentException("list can not be null or has an empty size");
        this.ads = ads;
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
        return ads == null ? 0 : ads.size();
    }
}
