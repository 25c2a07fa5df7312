package com.veltatra.client.ads.internals.adviews.banner;

import android.support.v4.view.PagerAdapter;

abstract class BasePagerAdapter extends PagerAdapter {
    private final ViewRecycler recycler;

    public BasePagerAdapter() {
        this(new ViewRecycler());
    }

    /**
     * getViewTypeCount runs during construction, so an override must not depend on subclass
     * fields.
     */
    BasePagerAdapter(ViewRecycler recycler) {
        this.recycler = recycler;
        recycler.setViewTypeCount(getViewTypeCount());
    }

    @Override
    public void notifyDataSetChanged() {
        // Active views are scrapped before the refresh so rebuilt pages can reuse them.
        recycler.moveActiveViewsToScrap();
        super.notifyDataSetChanged();
    }

    public int getViewTypeCount() {
        return 1;
    }
}
