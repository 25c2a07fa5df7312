/*
 * Sends ad tracking pings for display, click and close by loading each URL from the AdData through
 * an AdRequestLoader. TrackingBuilder supplies the data; the reporter then registers itself as the
 * loader's view, so loader results come back into its own AdView callbacks. Of those callbacks,
 * only onTrackingSuccess does anything. A separate flag per event type stops repeat sends after
 * the first pass that counts.
 */
package com.veltatra.client.ads.internals.tracking;

import android.text.TextUtils;

import com.veltatra.client.ads.internals.callbacks.AdImpression;
import com.veltatra.client.ads.internals.mvp.model.AdRequestModel;
import com.veltatra.client.ads.internals.mvp.presenter.AdRequestLoader;
import com.veltatra.client.ads.internals.mvp.view.base.AdView;
import com.veltatra.client.ads.internals.entity.AdBounds;
import com.veltatra.client.ads.internals.entity.AdData;
import com.veltatra.client.ads.internals.proto.MobileAdProto530;
import com.veltatra.client.ads.internals.utils.Logger;
import com.veltatra.client.ads.internals.utils.StringReplacer;

import java.util.ArrayList;
import java.util.List;

public class TrackingReporter implements AdImpression, AdView {

    private AdData adData;
    private boolean displayTracked;
    private boolean closeTracked;
    private boolean clickTracked;
    private AdRequestLoader uploader;
    private String clickId;

    /**
     * adData must be set on the builder, because every track method reads its URL lists without a
     * null check.
     */
    private TrackingReporter(TrackingBuilder trackingBuilder) {
        this.adData = trackingBuilder.adData;
        this.clickId = trackingBuilder.clickId;
        uploader = new AdRequestLoader();
        uploader.setView(this);
        uploader.setModel(new AdRequestModel());
    }

    @Override
    public void trackClick(AdBounds bounds) {

        if (clickTracked) {
            return;
        }

        final ArrayList<String> clickUrls = adData.clickUrls;
        if (null == clickUrls || clickUrls.size() == 0) {
            Logger.w("trackClickEvent track is null");
            return;
        }
        for (String url : clickUrls) {
            if (!TextUtils.isEmpty(url)) {
                // Coordinates are filled in only when all four placeholders are present, with
                // left, top, right and bottom going to DOWN_X, DOWN_Y, UP_X and UP_Y. For example,
                // bounds (10, 20, 30, 40) turn "x=${DOWN_X}" into "x=10". A URL missing any one
                // placeholder is sent with none replaced.
                if (bounds != null&&url.contains("${DOWN_X}")&&url.contains("${DOWN_Y}")&&url.contains("${UP_X}")&&url.contains("${UP_Y}")) {
                    url = url.replace("${DOWN_X}", String.valueOf(bounds.left)).replace("${DOWN_Y}", String.valueOf(bounds.top))
                            .replace("${UP_X}", String.valueOf(bounds.right)).replace("${UP_Y}",String.valueOf(bounds.bottom));
                }
                if (!TextUtils.isEmpty(clickId)) {
                    // The ${CLICKID} placeholder is handed to StringReplacer in regex-escaped
                    // form, and only when a clickId was supplied.
                    url = StringReplacer.replace(url, "\\$\\{CLICKID\\}", clickId);
                }

                uploader.loadUrl(url);
                // The flag is set inside the loop, so every URL in this call is still sent; later
                // calls return early once at least one non-empty URL has gone out.
                clickTracked = true;
            }
        }
    }

    @Override
    public void trackClose() {
        if (closeTracked) {
            return;
        }
        final ArrayList<String> closeUrls = adData.closeUrls;
        if (null == closeUrls || closeUrls.size() == 0) {
            Logger.w("trackCloseEvent track is null");
            return;
        }
        for (String url : closeUrls) {
            if (!TextUtils.isEmpty(url)) {
                // Close works like click: blank entries are skipped, and a list of only blank URLs
                // leaves closeTracked false, so a later call tries again.
                uploader.loadUrl(url);
                closeTracked = true;
                Logger.i("trackCloseEvent is successful");
            }
        }
    }

    @Override
    public void onTrackingList(List<MobileAdProto530.Tracking> trackings) {

    }

    @Override
    public void onRequestStart() {

    }

    @Override
    public void onRequestFinish() {

    }

    @Override
    public void onError(String msg) {

    }

    /**
     * 广告展示成功信息发送
     */
    @Override
    public synchronized void trackDisplay() {
        // Unlike click and close, displayTracked is set after the loop even if every entry was
        // blank. The method is synchronized, so two threads cannot both send the exposure list.
        if (displayTracked) return;
        final ArrayList<String> displayUrls = adData.exposureUrls;
        if (null == displayUrls || displayUrls.size() == 0) {
            Logger.w("trackDisplayEvent track is null");
            return;
        }
        if (null != displayUrls && !displayUrls.isEmpty()) {
            for (int i = 0; i < displayUrls.size(); i++) {
                String targetUrl = displayUrls.get(i);
                if (!TextUtils.isEmpty(targetUrl)) {
                    uploader.loadUrl(targetUrl);
                    Logger.d("trackDisplayEvent is successful targeturl is" + targetUrl);
                }
            }
            displayTracked = true;
        }
    }

    @Override
    public void onTrackingSuccess(String result) {
        // Logs the loader's result and changes no state.
        Logger.d("uploadTracking callback " + result);
    }

    @Override
    public void onResponse(Object response) {

    }

    public static class TrackingBuilder{
        private AdData adData;
        private String clickId;

        public TrackingBuilder setAdData(AdData adData) {
            this.adData = adData;
            return this;
        }

        public TrackingBuilder setClickId(String clickId) {
            this.clickId = clickId;
            return this;
        }

        public TrackingReporter build(){
            return new TrackingReporter(this);
        }
    }
}
