/*
 * Mutable description of a video ad: media and landing URLs, app identity, playback settings and
 * tracking URLs keyed by event number. Most accessors store and return values unchanged;
 * setVideoUrl and setApkName derive extra state as they store.
 */
package com.veltatra.client.ads.internals.entity;

import android.text.TextUtils;
import android.util.SparseArray;

import java.util.List;

public class AdInfo {

    private String videoUrl;

    private String coverUrl;

    private String landingPage;

    private String brandName;

    private String packageName;

    private boolean autoPlay = false;

    private String adKey;

    private String deepLink;

    private int playDuration;

    /**
     * Video dimensions stay at -1 until setVideoWidth or setVideoHeight is called.
     */
    private int videoWidth = -1;

    private int videoHeight = -1;

    /**
     * Starts true and is only ever cleared, by setVideoUrl; nothing in this class sets it back to
     * true.
     */
    private boolean videoAvailable = true;

    private SparseArray<List<String>> trackingUrlMap;

    public AdInfo() {

    }

    public String getAdKey() {
        return adKey;
    }

    public void setAdKey(String adKey) {
        this.adKey = adKey;
    }

    public String getDeepLink() {
        return deepLink;
    }

    public void setDeepLink(String deepLink) {
        this.deepLink = deepLink;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        // A null or empty URL marks the video unavailable but is still stored below.
        if (TextUtils.isEmpty(videoUrl)) {
            videoAvailable = false;
        }

        // A URL containing the marker string is also treated as unavailable. Because the flag is
        // never reset, a later call with a usable URL does not restore it.
        if (!TextUtils.isEmpty(videoUrl) && videoUrl.contains("AYAPPVIDEO")) {
            videoAvailable = false;
        }


        this.videoUrl = videoUrl;
    }

    public String getLandingPage() {
        return landingPage;
    }

    public void setLandingPage(String landingPage) {
        this.landingPage = landingPage;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getBrandName() {
        return brandName;
    }

    /**
     * Writes brandName, not a separate field: "game" becomes "game.apk". Null or empty input
     * leaves brandName unchanged.
     */
    public void setApkName(String apkName) {
        if (!TextUtils.isEmpty(apkName))
            this.brandName = String.format("%s.apk", apkName);
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }


    /**
     * Keys are tracking event numbers; AdTrackingInfo.fillFromInfo reads the map by the APP_AD_*
     * values.
     */
    public SparseArray<List<String>> getTrackingUrlMap() {
        return trackingUrlMap;
    }

    public void setTrackingUrlMap(SparseArray<List<String>> trackingUrlMap) {
        this.trackingUrlMap = trackingUrlMap;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }

    public boolean getAutoPlay() {
        return autoPlay;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public int getPlayDuration() {
        return playDuration;
    }

    public void setPlayDuration(int playDuration) {
        this.playDuration = playDuration;
    }

    public boolean getVideoAvailable() {
        return videoAvailable;
    }
}
