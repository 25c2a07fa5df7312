/*
 * Full-window interstitial container that requests ads through AdRequestLoader and keeps the
 * returned batch with its expiry. On show() it renders the first ad's first image with a close
 * button and a label over it. ResponseCallback fills adsList and expireTime and reports onLoaded
 * or onError. getAdStatus works out ready, missing or expired from those two fields, and show and
 * isAdReady both go through it. The expected order is load, wait for onLoaded, show, then dismiss;
 * dismiss and destroy both call reset, so each batch needs a new load. TouchListener and
 * AdClickListener share clickPosition and listener with this view through package-private fields.
 */
package com.veltatra.client.ads.internals.adviews.interstitial;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltatra.client.ads.internals.SdkEnvironment;
import com.veltatra.client.ads.internals.adviews.AdViewConfig;
import com.veltatra.client.ads.internals.callbacks.ActionCallback;
import com.veltatra.client.ads.internals.callbacks.AdImpression;
import com.veltatra.client.ads.internals.colors.AdConstants;
import com.veltatra.client.ads.internals.entity.AdBounds;
import com.veltatra.client.ads.internals.entity.AdData;
import com.veltatra.client.ads.internals.entity.AdDataParser;
import com.veltatra.client.ads.internals.proto.MobileAdProto530;
import com.veltatra.client.ads.internals.mvp.view.base.AdView;
import com.veltatra.client.ads.internals.mvp.model.AdRequestModel;
import com.veltatra.client.ads.internals.mvp.presenter.AdRequestLoader;
import com.veltatra.client.ads.internals.tracking.TrackingReporter;
import com.veltatra.client.ads.internals.utils.DeviceUtils;
import com.veltatra.client.ads.internals.utils.DisplayUtils;
import com.veltatra.client.ads.internals.utils.Logger;
import com.veltatra.client.ads.internals.utils.ViewIds;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

final class InterstitialAdView extends RelativeLayout {

    private AdRequestLoader adLoader;
    /**
     * Holds the application context, not the activity passed in; the child views, Glide and the
     * load request all use it.
     */
    Context context;
    /**
     * Host callback; it may be null, so every notification here is guarded.
     */
    ActionCallback listener;
    private AdViewConfig adRequest;
    /**
     * Set on a successful load and cleared by reset; readiness checks go through getAdStatus
     * instead.
     */
    private boolean adReady;
    /**
     * Expiry in epoch milliseconds; 0 means the loaded batch does not expire.
     */
    private long expireTime;
    /**
     * Reporters for the shown ad; showAds rebuilds this list on each call and adds at most one
     * entry.
     */
    private List<AdImpression> impressions;
    private List<MobileAdProto530.Ad> adsList;
    /**
     * Index into impressions used by dismiss; it stays 0 in this class, which matches the single
     * reporter.
     */
    private int currentIndex = 0;
    /**
     * True only between a showAds that ran to the end and the next dismiss; it gates trackClose
     * and onClosed so they fire once per show.
     */
    private boolean notified = false;
    /**
     * Bounds of the current tap, written by TouchListener and read by AdClickListener; showAds
     * creates it before it sets those listeners.
     */
    AdBounds clickPosition;
    private ImageView adImageView;
    private ImageView closeView;
    private TextView adLabel;

    /**
     * Requested image size in dp; initViews converts it to pixels.
     */
    private int width, height;

    /**
     * Only called by the public constructor, which sets the fields after super has run.
     */
    private InterstitialAdView(Context context) {
        super(context);
    }

    /**
     * Views are built first because the close listener needs closeView; the loader comes last and
     * also hides the container until show.
     */
    public InterstitialAdView(final Context context, final AdViewConfig request, final ActionCallback listener, int width, int height) {
        this(context);
        this.context = context.getApplicationContext();
        this.adRequest = request;
        this.listener = listener;
        this.width = width;
        this.height = height;
        initViews();
        initCloseListener();
        initLoader();
    }

    private void initViews() {
        adImageView = new ImageView(context);
        adImageView.setVisibility(GONE);
        final int screenWidth = DeviceUtils.getScreenWidth(context);
        // The locals shadow the dp fields with their pixel values.
        int width = DisplayUtils.dpToPx(context, this.width);
        int height = DisplayUtils.dpToPx(context, this.height);
        LayoutParams rlp = new LayoutParams(width, height);
        // The image is centred in the full-window container.
        rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
        adImageView.setLayoutParams(rlp);
        // A generated id lets the close button and the label anchor to the image with ALIGN rules.
        adImageView.setId(ViewIds.generateViewId());
        addView(adImageView);

        closeView = new ImageView(context);
        // The close button's side is 6% of the screen width in pixels, using integer division: a
        // 1080 px wide screen gives 1080*6/100 = 64 px.
        rlp = new LayoutParams(screenWidth * 6 / 100, screenWidth * 6 / 100);
        closeView.setScaleType(ImageView.ScaleType.FIT_XY);
        // The bitmap comes from the shared SdkEnvironment singleton.
        closeView.setImageBitmap(SdkEnvironment.getInstance().closeBitmap);
        // Aligned to the image's top and right edges, so the button sits inside its top-right
        // corner.
        rlp.addRule(RelativeLayout.ALIGN_TOP, adImageView.getId());
        rlp.addRule(RelativeLayout.ALIGN_RIGHT, adImageView.getId());
        closeView.setLayoutParams(rlp);
        closeView.setVisibility(GONE);
        addView(closeView);

        adLabel = new TextView(context);
        adLabel.setTextSize(12);
        adLabel.setVisibility(View.GONE);
        // ARGB value: white at alpha 0x33, a translucent backdrop behind the label.
        adLabel.setBackgroundColor(0x33ffffff);
        adLabel.setText("广告");
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Anchored to the image's top-left corner, opposite the close button; it stays GONE until
        // showAds.
        lp.addRule(RelativeLayout.ALIGN_TOP, adImageView.getId());
        lp.addRule(RelativeLayout.ALIGN_LEFT, adImageView.getId());
        addView(adLabel, lp);
    }

    private void initLoader() {
        adLoader = new AdRequestLoader();
        adLoader.setModel(new AdRequestModel());
        adLoader.setView(new ResponseCallback());
        // The whole container stays hidden until showAds runs, so a load alone shows nothing.
        setVisibility(GONE);
    }

    /**
     * Receives the loader's results for this view; only onError and onResponse change state or
     * notify the host.
     */
    class ResponseCallback implements AdView<MobileAdProto530.MobadsResponse> {

        @Override
        public void onRequestStart() {

        }

        @Override
        public void onRequestFinish() {

        }

        @Override
        public void onError(String errMsg) {
            if (listener != null) {
                listener.onError(errMsg);
            }
        }

        @Override
        public void onTrackingSuccess(String callback) {
            Logger.debug("InterstitialAdView", "tracking successfully callback is " + callback);
        }

        @Override
        public void onResponse(MobileAdProto530.MobadsResponse response) {
            if (response != null) {
                if (response.hasExpirationTime()) {
                    // The response time is in seconds: 100 becomes 100000 ms, which getAdStatus
                    // compares with System.currentTimeMillis. Without the field, expireTime keeps
                    // the 0 set by reset, which means no expiry.
                    expireTime = response.getExpirationTime() * 1000L;
                }
                int errCode = response.getErrorCode();
                if (errCode == AdConstants.ERROR_CODE_SUCCESS) {
                    // adsList is stored even when empty, but onLoaded fires only for a non-empty
                    // list.
                    adsList = response.getAdsList();
                    if (adsList != null && !adsList.isEmpty()) {

                        if (listener != null) {
                            listener.onLoaded();
                        }
                        adReady = true;
                    }
                } else {
                    if (listener != null) {
                        // The numeric error code is passed on as text.
                        listener.onError(String.valueOf(errCode));
                    }
                    Logger.debug("err=", "" + errCode);
                }
            } else {
                if (listener != null) {
                    listener.onError("ad response is null");
                }
                Logger.e("ad response is null");
            }
        }
    }

    public void load() {
        // reset clears the previous batch and expiry first, so getAdStatus returns 0 until this
        // request's response arrives.
        reset();
        if (adLoader != null) {
            // The result arrives through ResponseCallback.onResponse or onError.
            adLoader.requestAds(this.adRequest, context);
        }
    }

    private void reset() {
        this.adReady = false;
        this.expireTime = 0;
        if (adsList != null && adsList.size() > 0) {
            adsList = null;
        }
    }

    /**
     * Only status 1 displays anything; missing or expired ads are reported through onError.
     */
    public void show() {
        int status = getAdStatus();
        switch (status) {
            case 0:
                Logger.w("have no ads to show");
                if (listener != null) {
                    listener.onError("have no ads to show");
                }
                break;
            case 1:
                // Status 1 guarantees that the list is non-null and non-empty, so showAds can take
                // element 0.
                showAds(adsList);
                break;
            case 2:
                Logger.w("ads have expire");
                if (listener != null) {
                    listener.onError("ads have expire");
                }
                break;
        }
    }

    public boolean isAdReady() {
        return getAdStatus() == 1;
    }

    // 0: no ads loaded, 1: ads ready, 2: loaded ads have expired
    public int getAdStatus() {
        int status = 0;
        if (adsList != null && adsList.size() > 0) {
            // An expireTime of 0 means no expiry. The boundary still counts as valid: a current
            // time equal to expireTime gives status 1.
            if (this.expireTime == 0 || System.currentTimeMillis() <= this.expireTime) {
                status = 1;
            } else {
                Logger.w("ads have expire");
                status = 2;
            }
        }
        return status;
    }

    /**
     * trackClose goes to the reporter of the ad being shown. trackClose and onClosed fire only if
     * show() reached onShown, so a second dismiss reports nothing. After reset() the same batch
     * cannot be shown again without another load.
     */
    public void dismiss() {
        setVisibility(GONE);
        if (notified && impressions != null && !impressions.isEmpty()) {
            impressions.get(currentIndex).trackClose();
        }
        reset();
        if (listener != null && notified) {
            listener.onClosed();
        }
        // Cleared last so that both checks above see the value left by the show.
        notified = false;
    }

    /**
     * After destroy, load does nothing because the loader is gone; the view stays attached to the
     * window, hidden.
     */
    public void destroy() {
        setVisibility(GONE);
        reset();
        if (adLoader != null) {
            adLoader = null;
        }
    }

    public boolean isHidden() {
        // Any state other than VISIBLE, including INVISIBLE, counts as hidden.
        return this.getVisibility() != View.VISIBLE;
    }

    private void initCloseListener() {
        closeView.setOnClickListener(new CloseClickListener(this));
    }

    private void showAds(List<MobileAdProto530.Ad> adsList) {
        // Only the first ad, its first meta group and its first image are used. An ad without a
        // meta group renders nothing; a missing image fails in the try below.
        impressions = new ArrayList<>();
        final MobileAdProto530.Ad adItem = adsList.get(0);
        if (adItem != null) {
            final MobileAdProto530.MaterialMeta meta = adItem.getMetaGroupCount() > 0 ? adItem.getMetaGroup(0) : null;
            if (meta != null) {
                // Each show builds a new reporter from the ad's parsed data. Clicks on the image
                // are reported to it, and dismiss calls trackClose on it.
                AdData data = new AdDataParser(adItem).toAdData();
                TrackingReporter reporter = new TrackingReporter.TrackingBuilder()
                        .setAdData(data)
                        .build();
                impressions.add(reporter);
                try {
                    // Any exception thrown while this Glide call is set up lands in the catch.
                    // trackDisplay runs as soon as the call returns.
                    Glide.with(context).load(meta.getImageSrc(0)).asBitmap().into(adImageView);
                    reporter.trackDisplay();
                    adImageView.setVisibility(VISIBLE);
                    closeView.setVisibility(VISIBLE);
                    adLabel.setVisibility(VISIBLE);
                } catch (Exception ex) {
                    adImageView.setVisibility(GONE);
                    closeView.setVisibility(GONE);
                    adLabel.setVisibility(GONE);
                    Logger.debug("InterstitialAdView error %s ", ex.getMessage());
                    if (listener != null) {
                        listener.onError(ex.getMessage());
                    }
                    // Returning here skips onShown, the notified flag and showing the container.
                    return;
                }
                // New bounds for each show, so the coordinates of a tap on an earlier ad are not
                // reused.
                clickPosition = new AdBounds();
                // The touch listener records positions and returns false, so the click listener
                // still fires for the same gesture.
                adImageView.setOnTouchListener(new TouchListener(this));
                adImageView.setOnClickListener(new AdClickListener(this, meta, reporter, adItem));
            }
        }
        if (listener != null) {
            listener.onShown();
        }
        // Set before the container becomes visible; dismiss relies on it to report the close.
        notified = true;
        setVisibility(VISIBLE);
    }
}
