/*
 * Draws one dot per page of the attached ViewPager in a centred row. It redraws on every page
 * selection, so the current page's dot is opaque (alpha 255) and the others translucent (alpha
 * 100).
 */
package com.veltatra.client.ads.internals.adviews.banner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * One dot per pager page, centred; the current page's dot is opaque, the others translucent.
 */
class CirclePageIndicator extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private ViewPager viewPager;
    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            invalidate();
        }
    };

    CirclePageIndicator(Context context) {
        super(context);
        // 3 dp in pixels, for example 6 px at density 2.
        radius = 3 * context.getResources().getDisplayMetrics().density;
        paint.setColor(Color.WHITE);
    }

    void setViewPager(ViewPager pager) {
        // Detaching from the previous pager stops an old pager from triggering redraws of this
        // indicator.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageListener);
        }
        viewPager = pager;
        pager.addOnPageChangeListener(pageListener);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height fits one dot plus vertical padding; the width follows the parent's spec.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                (int) Math.ceil(2 * radius) + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = viewPager == null || viewPager.getAdapter() == null ? 0 : viewPager.getAdapter().getCount();
        // Dots sit 3 radii apart, so the gap between dots is one radius. With width 300, radius 6
        // and 3 pages, step is 18 and x starts at (300 - 36) / 2 = 132. The dots fall at 132, 150
        // and 168, centred on 150.
        float step = 3 * radius;
        float x = (getWidth() - step * (count - 1)) / 2f;
        float y = getPaddingTop() + radius;
        for (int i = 0; i < count; i++) {
            paint.setAlpha(i == viewPager.getCurrentItem() ? 255 : 100);
            canvas.drawCircle(x + i * step, y, radius, paint);
        }
    }
}
