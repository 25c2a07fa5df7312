/*
 * Handler that drives an InfiniteViewPager through message codes. Code 1 advances one page and
 * calls startAutoScroll, and code 2 moves without animation to the position PageIndexHelper maps
 * from arg1. Other codes are ignored, and overriding dispatchMessage means handleMessage is never
 * reached.
 */
package com.veltatra.client.ads.internals.adviews.banner;

import android.os.Handler;
import android.os.Message;

class InfiniteViewPagerHandler extends Handler {
    final InfiniteViewPager pager;

    InfiniteViewPagerHandler(InfiniteViewPager viewPager) {
        pager = viewPager;
    }

    @Override
    public void dispatchMessage(Message msg) {
        switch (msg.what) {
            case 1:
                pager.showNextPage();
                pager.startAutoScroll();
                break;
            case 2:
                pager.moveToItem(InfiniteViewPager.PageIndexHelper.toPagerPosition(pager, msg.arg1), false);
                break;
        }
    }
}
