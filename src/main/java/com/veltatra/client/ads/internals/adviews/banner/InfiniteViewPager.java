/*
 * Auto-advances a finite ViewPager through InfiniteViewPagerHandler. startAutoScroll schedules
 * message 1 after interval ms. showNextPage moves one page forward or, past the last page, sends
 * message 2 with arg1 0 for the wrap to the first page. Attaching restarts the schedule and
 * detaching cancels it. interval is 0 until setInterval runs, so binding before that schedules the
 * first message with no delay.
 */
package com.veltatra.client.ads.internals.adviews.banner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

/**
 * Pager that moves to the next page every interval (ms) and wraps from the last page to the first.
 */
class InfiniteViewPager extends ViewPager {
    private final InfiniteViewPagerHandler handler;
    private long interval;

    InfiniteViewPager(Context context) {
        super(context);
        handler = new InfiniteViewPagerHandler(this);
        addOnPageChangeListener(new InfinitePageChangeListener(this));
    }

    void setInterval(long intervalMillis) {
        interval = intervalMillis;
    }

    /** Keeps every page, so each ad is rendered (shown, exposure tracked) once per response, in order. */
    void bindAdapter(PagerAdapter adapter) {
        // An offscreen limit of count - 1 keeps every page alive, for example limit 3 for 4 pages;
        // the floor of 1 covers a single page.
        setOffscreenPageLimit(Math.max(1, adapter.getCount() - 1));
        setAdapter(adapter);
        startAutoScroll();
    }

    void startAutoScroll() {
        // Removing pending message 1 first keeps repeated starts, such as each reattach, from
        // stacking several timers.
        handler.removeMessages(1);
        handler.sendEmptyMessageDelayed(1, interval);
    }

    /** Pages only while shown, so a hidden banner is not brought back by a new page. */
    void showNextPage() {
        int count = getAdapter() == null ? 0 : getAdapter().getCount();
        // With fewer than two pages there is nothing to move to.
        if (count < 2 || !isShown()) {
            return;
        }
        int next = getCurrentItem() + 1;
        if (next < count) {
            moveToItem(next, true);
        } else {
            handler.obtainMessage(2, 0, 0).sendToTarget();
        }
    }

    void moveToItem(int position, boolean smoothScroll) {
        setCurrentItem(position, smoothScroll);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (getAdapter() != null) {
            startAutoScroll();
        }
    }

    /** Stops the auto-scroll messages, which would otherwise keep the view alive. */
    @Override
    protected void onDetachedFromWindow() {
        handler.removeMessages(1);
        super.onDetachedFromWindow();
    }

    static class PageIndexHelper {
        /** The adapter is finite, so an item index maps to itself within the page count. */
        static int toPagerPosition(InfiniteViewPager pager, int index) {
            int count = pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
            // Plain modulo, for example index 5 with 3 pages gives 2; an empty or missing adapter
            // gives 0 instead of dividing by zero.
            return count == 0 ? 0 : index % count;
        }
    }
}
