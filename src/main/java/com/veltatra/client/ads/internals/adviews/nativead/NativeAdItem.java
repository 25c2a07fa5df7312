/*
 * Holds one native ad's data and the actions run for it. NativeAdWrapper fills a Builder from the
 * parsed ad and registers the built item as its NativeAdTracker's listener. The tracker calls
 * onShown at most once per tracker, which reports a display. Its onClicked reports the click with
 * its bounds, then opens the target through AdUtils.handleClick using the stored context,
 * interaction type, click URL, package and raw ad. Fields are set only from the Builder and never
 * reassigned.
 */
package com.veltatra.client.ads.internals.adviews.nativead;

import android.content.Context;
import android.view.View;

import com.veltatra.client.ads.internals.callbacks.AdImpression;
import com.veltatra.client.ads.internals.callbacks.NativeAdListener;
import com.veltatra.client.ads.internals.entity.AdBounds;
import com.veltatra.client.ads.internals.proto.MobileAdProto530;
import com.veltatra.client.ads.internals.utils.AdUtils;
import com.veltatra.client.ads.internals.utils.Logger;

class NativeAdItem implements NativeAdListener {

    private Context context;
    /**
     * Reporter for display and click tracking; when it is null, only the click handling runs.
     */
    private AdImpression impression;
    private String title;
    private String description;
    private String iconUrl;
    private String imageUrl;
    private int width, height;
    private String brandName;
    private long appSize;
    private String appPackage;
    private String appName;
    /**
     * Together with clickUrl, appPackage and adData, this is what onClicked passes to
     * AdUtils.handleClick.
     */
    private MobileAdProto530.MaterialMeta.InteractionType interactionType;
    private String clickUrl;
    private MobileAdProto530.Ad adData;
    /**
     * NativeAdWrapper sets this true for any interaction type other than SURFING.
     */
    private boolean downloadApp;

    /**
     * Copies each value out of the builder, so later builder calls do not change this item.
     */
    private NativeAdItem(Builder builder) {
        this.title = builder.title;
        this.description = builder.description;
        this.iconUrl = builder.iconUrl;
        this.imageUrl = builder.imageUrl;
        this.width = builder.width;
        this.height = builder.height;
        this.brandName = builder.brandName;
        this.appSize = builder.appSize;
        this.appPackage = builder.appPackage;
        this.appName = builder.appName;
        this.interactionType = builder.interactionType;
        this.clickUrl = builder.clickUrl;
        this.context = builder.context;
        this.impression = builder.impression;
        this.adData = builder.adData;
        this.downloadApp = builder.downloadApp;
    }

    @Override
    public void onShown(View view) {
        if (impression != null) {
            impression.trackDisplay();
        }
    }

    @Override
    public void onClicked(View view, AdBounds position) {
        // position is null when the tracker got no touch extras or could not read them; it goes
        // unchanged to both calls below.
        Logger.trace("handleClick nav click me");
        if (impression != null) {
            // Tracking runs before the click is handled.
            impression.trackClick(position);
        }
        AdUtils.handleClick(context, interactionType, clickUrl, appPackage, adData, position);
    }

    /**
     * Fields that are not set keep Java defaults: null, 0 or false. Every setter returns the
     * builder for chaining, and each build call gives a separate item.
     */
    public static class Builder {

        private Context context;
        private AdImpression impression;
        private String title;
        private String description;
        private String iconUrl;
        private String imageUrl;
        private int width, height;
        private String brandName;
        private long appSize;
        private String appPackage;
        private String appName;
        private MobileAdProto530.MaterialMeta.InteractionType interactionType;
        private String clickUrl;
        private boolean downloadApp;
        private MobileAdProto530.Ad adData;

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setIconUrl(String iconUrl) {
            this.iconUrl = iconUrl;
            return this;
        }

        public Builder setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
            return this;
        }

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        public Builder setBrandName(String brandName) {
            this.brandName = brandName;
            return this;
        }

        public Builder setAppSize(long appSize) {
            this.appSize = appSize;
            return this;
        }

        public Builder setAppPackage(String appPackage) {
            this.appPackage = appPackage;
            return this;
        }

        /**
         * Passed to AdUtils.handleClick on every click, together with the click URL.
         */
        public Builder setInteractionType(MobileAdProto530.MaterialMeta.InteractionType interactionType) {
            this.interactionType = interactionType;
            return this;
        }

        public Builder setClickUrl(String clickUrl) {
            this.clickUrl = clickUrl;
            return this;
        }

        /**
         * NativeAdWrapper passes the application context here.
         */
        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        /**
         * Any AdImpression works; NativeAdWrapper gives a TrackingReporter built from the same ad.
         */
        public Builder setImpression(AdImpression impression) {
            this.impression = impression;
            return this;
        }

        public Builder setDownloadApp(boolean downloadApp) {
            this.downloadApp = downloadApp;
            return this;
        }

        /**
         * The raw ad message, passed to AdUtils.handleClick on each click.
         */
        public Builder setAdData(MobileAdProto530.Ad adData) {
            this.adData = adData;
            return this;
        }

        public NativeAdItem build() {
            return new NativeAdItem(this);
        }
    }
}
