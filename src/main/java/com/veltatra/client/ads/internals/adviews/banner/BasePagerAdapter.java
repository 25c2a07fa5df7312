/*
 * Base PagerAdapter where subclasses supply getItemCount and getView. instantiateItem builds a new
 * view with a null convertView and adds it to the container. The view itself is returned as the
 * page key, which is why isViewFromObject compares by identity. The held ViewRecycler is sized
 * from getViewTypeCount at construction, and notifyDataSetChanged scraps its active views before
 * the pager refreshes.
 */
package com.veltatra.client.ads.internals.adviews.banner;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

abstract class BasePagerAdapter extends PagerAdapter {
    private final ViewRecycler recycler;

    public BasePagerAdapter() {
        this(new ViewRecycler());
    }

    BasePagerAdapter(ViewRecycler recycler) {
        this.recycler = recycler;
        // getViewTypeCount is called from the constructor, before subclass fields are assigned;
        // the base version returns the constant 1.
        recycler.setViewTypeCount(getViewTypeCount());
    }

    @Override
    public void notifyDataSetChanged() {
        // The scrap step runs before super.notifyDataSetChanged so the pager refreshes after the
        // recycler is updated.
        recycler.moveActiveViewsToScrap();
        super.notifyDataSetChanged();
    }

    public int getViewTypeCount() {
        return 1;
    }

    public abstract int getItemCount();

    /** Builds the page view for a position. */
    public abstract View getView(int position, View convertView, ViewGroup container);

    @Override
    public int getCount() {
        return getItemCount();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = getView(position, null, container);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The key returned by instantiateItem is the view itself, so it is removed directly.
        container.removeView((View) object);
    }
}
