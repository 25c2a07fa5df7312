/*
 * Per-ad holder for app download and install tracking URLs plus package, app name, deep link and
 * title. It is filled either from AdInfo's event-keyed URL map or from a parsed AdData. In both
 * paths every list goes through its setter, so setStartMidDownloadUrls can derive primaryUrl from
 * the first mid-download URL. Lists are stored as given, so later changes the caller makes to them
 * show here.
 */
package com.veltatra.client.ads.internals.entity;

import android.util.SparseArray;

import com.veltatra.client.ads.internals.proto.MobileAdProto530;

import java.util.List;

public class AdTrackingInfo {

    private String adKey;

    private List<String> startDownloadUrls;

    private List<String> downloadUrls;

    private List<String> activeUrls;

    private List<String> installUrls;

    private List<String> startInstallUrls;

    private List<String> startMidDownloadUrls;

    private List<String> uninstallUrls;

    /**
     * Set only as a side effect of setStartMidDownloadUrls; there is no direct setter.
     */
    private String primaryUrl;

    private String packageName;

    private String appName;

    private String deepLink;

    public String adTitle;

    public void setAdTitle(String adTitle) {
        this.adTitle = adTitle;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getDeepLink() {
        return deepLink;
    }

    public void setDeepLink(String deepLink) {
        this.deepLink = deepLink;
    }

    public String getAdKey() {
        return adKey;
    }

    public void setAdKey(String adKey) {
        this.adKey = adKey;
    }

    public List<String> getInstallUrls() {
        return installUrls;
    }

    public void setInstallUrls(List<String> installUrls) {
        this.installUrls = installUrls;
    }

    public List<String> getStartMidDownloadUrls() {
        return startMidDownloadUrls;
    }

    public List<String> getStartDownloadUrls() {
        return startDownloadUrls;
    }

    public void setStartDownloadUrls(List<String> startDownloadUrls) {
        this.startDownloadUrls = startDownloadUrls;
    }

    public List<String> getDownloadUrls() {
        return downloadUrls;
    }

    public void setDownloadUrls(List<String> downloadUrls) {
        this.downloadUrls = downloadUrls;
    }

    public List<String> getActiveUrls() {
        return activeUrls;
    }

    public void setActiveUrls(List<String> activeUrls) {
        this.activeUrls = activeUrls;
    }

    public List<String> getStartInstallUrls() {
        return startInstallUrls;
    }

    public void setStartInstallUrls(List<String> startInstallUrls) {
        this.startInstallUrls = startInstallUrls;
    }

    /**
     * primaryUrl follows the first element, so ["u1", "u2"] gives "u1". A null or empty list
     * leaves the previous primaryUrl in place, so primaryUrl may keep a value from an earlier
     * call.
     */
    public void setStartMidDownloadUrls(List<String> startMidDownloadUrls) {
        this.startMidDownloadUrls = startMidDownloadUrls;
        if (startMidDownloadUrls != null && startMidDownloadUrls.size() > 0) {
            this.primaryUrl = startMidDownloadUrls.get(0);
        }
    }

    public void setUninstallUrls(List<String> uninstallUrls) {
        this.uninstallUrls = uninstallUrls;
    }

    public List<String> getUninstallUrls() {
        return uninstallUrls;
    }

    public String getPrimaryUrl() {
        return primaryUrl;
    }

    /**
     * A null or empty map returns before any field is touched, keeping earlier values. Otherwise
     * each list is looked up by its event number, and a missing key yields null from
     * SparseArray.get, which overwrites that field with null.
     */
    public void fillFromInfo(AdInfo info) {
        SparseArray<List<String>> array = info.getTrackingUrlMap();
        if (null == array || array.size() == 0) {

            return;
        }

        this.setActiveUrls(array.get(MobileAdProto530.Tracking.TrackingEvent.APP_AD_ACTIVE_VALUE));
        this.setStartDownloadUrls(array.get(MobileAdProto530.Tracking.TrackingEvent.APP_AD_START_DOWNLOAD_VALUE));
        this.setDownloadUrls(array.get(MobileAdProto530.Tracking.TrackingEvent.APP_AD_DOWNLOAD_VALUE));
        this.setInstallUrls(array.get(MobileAdProto530.Tracking.TrackingEvent.APP_AD_INSTALL_VALUE));
        this.setStartInstallUrls(array.get(MobileAdProto530.Tracking.TrackingEvent.APP_AD_START_INSTALL_VALUE));
        this.setStartMidDownloadUrls(array.get(MobileAdProto530.Tracking.TrackingEvent.APP_AD_START_MID_DOWNLOAD_VALUE));
        // The uninstall list is keyed by APP_AD_START_UNINSTALL, the same event AdDataParser
        // stores as uninstallUrls.
        this.setUninstallUrls(array.get(MobileAdProto530.Tracking.TrackingEvent.APP_AD_START_UNINSTALL_VALUE));
    }

    /**
     * Copies the seven list references from AdData; whatever AdData holds, including null,
     * replaces each field, and data itself must be non-null.
     */
    public void fillFromData(AdData data) {
        this.setActiveUrls(data.activeUrls);
        this.setStartDownloadUrls(data.startDownloadUrls);
        this.setDownloadUrls(data.downloadUrls);
        this.setInstallUrls(data.installUrls);
        this.setStartInstallUrls(data.startInstallUrls);
        this.setStartMidDownloadUrls(data.startMidDownloadUrls);
        this.setUninstallUrls(data.uninstallUrls);
    }
}
