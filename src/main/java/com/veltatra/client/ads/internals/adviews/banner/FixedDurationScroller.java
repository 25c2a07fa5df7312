/*
 * A Scroller that ignores the duration passed to startScroll and always uses the one given to its
 * constructor. BannerAdView installs it in the ViewPager by reflection, so every page change takes
 * 400 ms.
 */
package com.veltatra.client.ads.internals.adviews.banner;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

class FixedDurationScroller extends Scroller {
    /**
     * The 450 initial value is always overwritten by the constructor.
     */
    private int duration = 450;

    public FixedDurationScroller(Context context, Interpolator interpolator, int duration) {
        super(context, interpolator);
        this.duration = duration;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, this.duration);
    }
}
