/*
 * Builds a banner ad view in code and drives its request, display, close and periodic reload. The
 * view registers itself with an AdRequestLoader, so results arrive in onResponse or onError.
 * showAds draws a single ad in one ImageView, or several in an auto-scrolling InfiniteViewPager
 * with a page indicator, using BannerAdCallback to render and click. A CountdownTask on the main
 * handler counts countdownSeconds down once a second; at zero, reloadAd requests again and
 * restarts the count. closeAd and destroy stop the countdown and track close on the impressions
 * entry at currentIndex.
 */
package com.veltatra.client.ads.internals.adviews.banner;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltatra.client.ads.internals.SdkEnvironment;
import com.veltatra.client.ads.internals.adviews.AdViewConfig;
import com.veltatra.client.ads.internals.callbacks.AdImpression;
import com.veltatra.client.ads.internals.callbacks.ActionCallback;
import com.veltatra.client.ads.internals.colors.AdConstants;
import com.veltatra.client.ads.internals.config.Constants;
import com.veltatra.client.ads.internals.entity.AdBounds;
import com.veltatra.client.ads.internals.mvp.model.AdRequestModel;
import com.veltatra.client.ads.internals.mvp.presenter.AdRequestLoader;
import com.veltatra.client.ads.internals.proto.MobileAdProto530;
import com.veltatra.client.ads.internals.utils.AdUtils;
import com.veltatra.client.ads.internals.utils.DeviceUtils;
import com.veltatra.client.ads.internals.utils.DisplayUtils;
import com.veltatra.client.ads.internals.utils.UiHandler;
import com.veltatra.client.ads.internals.utils.Logger;
import com.veltatra.client.ads.internals.utils.ViewUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

final class BannerAdView extends LinearLayout implements com.veltatra.client.ads.internals.mvp.view.base.AdView<MobileAdProto530.MobadsResponse> {
    private AdRequestLoader adController;
    private BannerPagerAdapter pagerAdapter;
    private InfiniteViewPager viewPager;
    private CirclePageIndicator pageIndicator;
    private long switchInterval = 3000L; // page period in ms, shorter than the reload countdown
    private boolean loopEnabled;
    /**
     * Seconds left before the next automatic reload; CountdownTask decrements it and
     * resetCountdown restores it.
     */
    private int countdownSeconds = Constants.REFRESH_INTERVAL;

    ImageView closeButton;
    ActionCallback adListener;
    /**
     * One entry per rendered ad, possibly null; replaced with an empty list on each response and
     * filled by BannerAdCallback.
     */
    List<AdImpression> impressions;
    Context mContext;
    ImageView adImageView;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private int scrollDuration = 400;
    private CountdownTask countdownTask;
    /**
     * Index into impressions whose entry closeAd and destroy track as closed; starts at 0.
     */
    private int currentIndex = 0;
    /**
     * Set by BannerAdCallback after a successful render and cleared by closeAd, so onClosed fires
     * once per shown ad.
     */
    boolean adShown = false;
    private AdViewConfig adSlot;
    TextView adLabel;
    /**
     * Touch coordinates for the current ad, recreated by showAds and filled by
     * BannerTouchListener.
     */
    AdBounds clickInfo;

    private BannerAdView(Context context) {
        super(context);
    }

    public BannerAdView(Context context, ActionCallback callback, AdViewConfig adSlot) {
        this(context);
        // All child views, asset loads and ad requests below use this application context rather
        // than the passed one.
        this.mContext = context.getApplicationContext();
        this.adListener = callback;
        this.adSlot = adSlot;
        // initViews also starts the countdown and issues the first ad request, so constructing the
        // view starts loading.
        initViews();
    }

    private void initViews() {
        // Children are stacked in add order: image, pager, indicator, close button, then label on
        // top.
        RelativeLayout layout = new RelativeLayout(mContext);
        adImageView = new ImageView(mContext);
        adImageView.setVisibility(View.GONE);
        adImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layout.addView(adImageView, imageParams);
        viewPager = new InfiniteViewPager(mContext);
        viewPager.setVisibility(View.GONE);
        RelativeLayout.LayoutParams pagerParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layout.addView(viewPager, pagerParams);
        pageIndicator = new CirclePageIndicator(mContext);
        pageIndicator.setVisibility(View.GONE);
        RelativeLayout.LayoutParams indicatorParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        AdUtils.getInstance(mContext);
        indicatorParams.bottomMargin = DisplayUtils.dpToPx(mContext, 10.0f);
        // The indicator sits 10dp above the bottom edge.
        indicatorParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layout.addView(pageIndicator, indicatorParams);

        closeButton = new ImageView(mContext);
        closeButton.setVisibility(View.GONE);
        closeButton.setScaleType(ImageView.ScaleType.FIT_XY);
        AdUtils.getInstance(mContext);
        // The close button starts at 20dp square but is resized at the end of initViews.
        int size = DisplayUtils.dpToPx(mContext, 20.0f);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeButton.setImageBitmap(SdkEnvironment.getInstance().getBitmapFromAssets(mContext, "afk_normal_close.png"));
        layout.addView(closeButton, params);

        adLabel = new TextView(mContext);
        adLabel.setVisibility(View.GONE);
        adLabel.setBackgroundColor(0x33ffffff);
        adLabel.setText("广告");
        adLabel.setTextColor(Color.BLACK);
        adLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, 24.0f);
        RelativeLayout.LayoutParams labelParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        layout.addView(adLabel, labelParams);

        addView(layout);
        adController = new AdRequestLoader();
        adController.setModel(new AdRequestModel());
        // Registering this view routes the loader's results to onResponse, onError and
        // onTrackingSuccess.
        adController.setView(this);
        closeButton.setOnClickListener(new BannerCloseListener(this));
        countdownTask = new CountdownTask();
        // The first run happens immediately and already decrements, so with a REFRESH_INTERVAL of
        // N the first reload comes about N-1 seconds later.
        UiHandler.getMainHandler().post(countdownTask);
        loadAd(adSlot, mContext);
        int deviceWidth = DeviceUtils.getScreenWidth(mContext);
        // The close button becomes 5% of screen width square; for example, 1080 px gives 54 px.
        ViewUtils.setSize(closeButton, deviceWidth * 5 / 100, deviceWidth * 5 / 100);
    }

    public void loadAd(AdViewConfig adViewConfig, Context context) {
        if (adController != null) {
            adController.requestAds(adViewConfig, context);
        }
    }

    /**
     * Only removes pending runs; countdownSeconds keeps its value.
     */
    public void stopCountdown() {
        if (countdownTask != null) {
            UiHandler.getMainHandler().removeCallbacks(countdownTask);
        }
    }

    public void resumeCountdown() {
        if (countdownTask != null) {
            // Unlike the initial post, this resets the count and waits one second first, so a full
            // N seconds pass before the next reload.
            resetCountdown();
            UiHandler.getMainHandler().postDelayed(countdownTask, 1000L);
        }
    }

    private void resetCountdown() {
        if (countdownTask != null) {
            UiHandler.getMainHandler().removeCallbacks(countdownTask);
            countdownSeconds = Constants.REFRESH_INTERVAL;
        }
    }

    /**
     * A new request is made only while the banner is not visible; a visible banner is left as is
     * and only logged.
     */
    public void refresh() {
        if (getVisibility() != View.VISIBLE) {
            if (adController != null) {
                adController.requestAds(adSlot, mContext);
            }
            if (countdownTask != null) {
                resetCountdown();
                // Posting right away means the restarted count loses its first second immediately,
                // as at startup.
                UiHandler.getMainHandler().post(countdownTask);
            }
        } else {
            Logger.info("banner ad is show");
        }
    }

    /**
     * Called by CountdownTask at zero; does nothing once destroy has cleared adController.
     */
    private void reloadAd() {
        if (adController != null) {
            adController.requestAds(adSlot, mContext);
            if (countdownTask != null) {
                resetCountdown();
                UiHandler.getMainHandler().post(countdownTask);
            }
        }
    }

    public void closeAd() {
        setVisibility(View.GONE);
        if (countdownTask != null) {
            UiHandler.getMainHandler().removeCallbacks(countdownTask);
        }
        // Close is tracked only when some ad produced an impressions entry.
        if (adController != null && impressions != null && !impressions.isEmpty()) {
            AdImpression impression = impressions.get(currentIndex);
            if (impression != null) {
                impression.trackClose();
            }
        }
        // onClosed fires only if an ad was shown, and adShown is cleared so a second close does not
        // repeat it.
        if (adListener != null && adShown) {
            adListener.onClosed();
        }
        adShown = false;
    }

    /**
     * Works like closeAd without onClosed; clearing adController stops loadAd, refresh and the
     * countdown reload from requesting again.
     */
    public void destroy() {
        setVisibility(View.GONE);
        if (countdownTask != null) {
            UiHandler.getMainHandler().removeCallbacks(countdownTask);
        }
        if (adController != null) {
            if (impressions != null && !impressions.isEmpty()) {
                AdImpression impression = impressions.get(currentIndex);
                if (impression != null) {
                    impression.trackClose();
                }
            }
            adController = null;
        }
    }

    // ViewPager keeps its scroller in a private field, so it is replaced by reflection
    private void setScrollDuration(int durationMillis) {
        try {
            // mScroller is the support ViewPager's private scroller field; if it cannot be
            // replaced, the exception is printed and the default scroll timing stays.
            Field scroller = ViewPager.class.getDeclaredField("mScroller");
            scroller.setAccessible(true);
            LinearInterpolator interpolator = new LinearInterpolator();
            FixedDurationScroller durationScroller = new FixedDurationScroller(mContext, interpolator, durationMillis);
            scroller.set(viewPager, durationScroller);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showAds(List<MobileAdProto530.Ad> ads, AdItemListener listener) {
        if (ads != null && !ads.isEmpty()) {
            int size = ads.size();
            // The pager is made visible first; the single-ad branch below hides it again.
            viewPager.setVisibility(View.VISIBLE);
            // Page changes animate over scrollDuration (400 ms) while pages switch every
            // switchInterval (3000 ms).
            setScrollDuration(scrollDuration);
            viewPager.setInterval(switchInterval);
            if (pageChangeListener != null) {
                viewPager.setOnPageChangeListener(pageChangeListener);
            }
            if (size > 0) {
                // A fresh AdBounds per shown batch keeps coordinates from an earlier batch out of
                // click tracking.
                clickInfo = new AdBounds();
                adImageView.setOnTouchListener(new BannerTouchListener(this));
                // One ad uses the plain ImageView, which is rendered at once; two or more go
                // through the pager adapter, which renders each page as it is instantiated.
                if (size == 1) {
                    adImageView.setVisibility(View.VISIBLE);
                    adImageView.setOnClickListener(new BannerClickListener(this, listener, ads));
                    pageIndicator.setVisibility(View.GONE);
                    viewPager.setVisibility(View.GONE);
                    listener.renderImageAd(ads.get(0), adImageView);
                } else {
                    pagerAdapter = new BannerPagerAdapter(mContext, listener, viewPager, loopEnabled);
                    pagerAdapter.setAds(ads);
                    viewPager.bindAdapter(pagerAdapter);
                    pageIndicator.setVisibility(View.VISIBLE);
                    viewPager.setVisibility(View.VISIBLE);
                    adImageView.setVisibility(View.GONE);
                    pageIndicator.setViewPager(viewPager);
                }
            }
        }
    }

    @Override
    public void onRequestStart() {

    }

    @Override
    public void onResponse(MobileAdProto530.MobadsResponse response) {
        if (response != null) {
            // The list is replaced even when the response carries an error code, so old entries
            // are dropped.
            impressions = new ArrayList<>();
            if (response.getErrorCode() == AdConstants.ERROR_CODE_SUCCESS) {
                Logger.log("code=", "success");
                List<MobileAdProto530.Ad> adList = response.getAdsList();
                if (adList != null && !adList.isEmpty()) {
                    showAds(adList, new BannerAdCallback(this));
                }

            } else {
                if (adListener != null) {
                    // The numeric error code is passed to the listener as its decimal string.
                    adListener.onError(String.valueOf(response.getErrorCode()));
                }
                Logger.log("code=", response.getErrorCode() + "");
            }

        } else {
            if (adListener != null) {
                adListener.onError("ad response is null");
            }
            Logger.e("ad response is null");
        }
    }

    @Override
    public void onRequestFinish() {

    }

    @Override
    public void onError(String msg) {
        if (adListener != null) {
            Logger.log("carouseView", msg + "");
            adListener.onError(msg + "");
        }
    }

    @Override
    public void onTrackingSuccess(String callback) {
        Logger.log("carouseView", "tracking successfully callback is " + callback);
    }

    /**
     * Reposts itself every second until the count reaches zero; reloadAd then posts it again, so
     * the cycle repeats until its callbacks are removed.
     */
    private class CountdownTask implements Runnable {

        @Override
        public void run() {
            countdownSeconds--;
            if (countdownSeconds <= 0) {
                countdownSeconds = Constants.REFRESH_INTERVAL;
                reloadAd();
            } else {
                UiHandler.getMainHandler().postDelayed(this, 1000L);
            }
        }
    }
}
