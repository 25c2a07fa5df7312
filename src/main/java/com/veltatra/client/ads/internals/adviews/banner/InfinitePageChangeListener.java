/*
 * A page-change listener bound to an InfiniteViewPager. Its three callbacks take no action when a
 * page scrolls, is selected or changes scroll state.
 */
package com.veltatra.client.ads.internals.adviews.banner;

import android.support.v4.view.ViewPager;

class InfinitePageChangeListener implements ViewPager.OnPageChangeListener {
    final InfiniteViewPager pager;

    InfinitePageChangeListener(InfiniteViewPager viewPager) {
        pager = viewPager;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
    }
}
