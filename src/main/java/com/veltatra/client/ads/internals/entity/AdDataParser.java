/*
 * Converts a protobuf ad into an AdData by sorting its tracking entries into per-event URL lists,
 * then taking win-notice URLs and the brand name from the first material group. The parser keeps
 * the ad it was built with, so toAdData can be called repeatedly and builds a fresh AdData each
 * time.
 */
package com.veltatra.client.ads.internals.entity;

import android.text.TextUtils;

import com.veltatra.client.ads.internals.proto.MobileAdProto530;

import java.util.ArrayList;
import java.util.List;

public class AdDataParser {

    private MobileAdProto530.Ad ad;

    public AdDataParser(MobileAdProto530.Ad ad) {

        this.ad = ad;
    }


    public AdData toAdData() {

        int size;
        List<MobileAdProto530.Tracking> trackings = ad.getAdTrackingList();
        AdData data = new AdData();

        // Entries without an event are skipped. Each matched event replaces its list rather than
        // merging into it, so if two entries share an event the later one wins.
        for (MobileAdProto530.Tracking tracking : trackings) {

            if (!tracking.hasTrackingEvent()) {

                continue;
            }


            // AD_CLICK is compared by enum equality and the rest by numeric value; both match the
            // same event, and an event none of the checks name falls through all of them and is
            // ignored.
            if (MobileAdProto530.Tracking.TrackingEvent.AD_CLICK.equals(tracking.getTrackingEvent())) {
                data.clickUrls = parseUrls(tracking);

                continue;
            }

            if (tracking.getTrackingEvent().getNumber() == MobileAdProto530.Tracking.TrackingEvent.AD_EXPOSURE.getNumber()) {
                data.exposureUrls = parseUrls(tracking);

                continue;
            }

            if (tracking.getTrackingEvent().getNumber() == MobileAdProto530.Tracking.TrackingEvent.AD_CLOSE.getNumber()) {
                data.closeUrls = parseUrls(tracking);

                continue;
            }

            if (tracking.getTrackingEvent().getNumber() == MobileAdProto530.Tracking.TrackingEvent.APP_AD_START_DOWNLOAD.getNumber()) {
                data.startDownloadUrls = parseUrls(tracking);

                continue;
            }
            if (tracking.getTrackingEvent().getNumber() == MobileAdProto530.Tracking.TrackingEvent.APP_AD_INSTALL.getNumber()) {
                data.installUrls = parseUrls(tracking);

                continue;
            }
            if (tracking.getTrackingEvent().getNumber() == MobileAdProto530.Tracking.TrackingEvent.APP_AD_DOWNLOAD.getNumber()) {
                data.downloadUrls = parseUrls(tracking);

                continue;
            }
            if (tracking.getTrackingEvent().getNumber() == MobileAdProto530.Tracking.TrackingEvent.APP_AD_START_INSTALL.getNumber()) {
                data.startInstallUrls = parseUrls(tracking);

                continue;
            }
            if (tracking.getTrackingEvent().getNumber() == MobileAdProto530.Tracking.TrackingEvent.APP_AD_START_MID_DOWNLOAD.getNumber()) {
                data.startMidDownloadUrls = parseUrls(tracking);

                continue;
            }
            if (tracking.getTrackingEvent().getNumber() == MobileAdProto530.Tracking.TrackingEvent.APP_AD_ACTIVE.getNumber()) {
                data.activeUrls = parseUrls(tracking);

                continue;
            }
            if (tracking.getTrackingEvent().getNumber() == MobileAdProto530.Tracking.TrackingEvent.APP_AD_START_UNINSTALL.getNumber()) {
                data.uninstallUrls = parseUrls(tracking);

                continue;
            }
        }

        // Only the first material group is read, and any further groups are ignored. Win-notice
        // URLs are appended to the exposure list gathered above, so two exposure URLs plus one
        // win-notice URL end as a list of three.
        MobileAdProto530.MaterialMeta meta = ad.getMetaGroupCount() > 0 ? ad.getMetaGroup(0) : null;
        if (null != meta) {
            size = meta.getWinNoticeUrlCount();
            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    data.exposureUrls.add(meta.getWinNoticeUrl(i));
                }
            }
            // An empty or missing brand name leaves AdData's brandName as it was.
            if (!TextUtils.isEmpty(meta.getBrandName())) {
                data.brandName = meta.getBrandName();
            }
        }

        return data;
    }

    /**
     * Returns a new list holding the entry's URLs in order; with zero URLs the list is empty, not
     * null.
     */
    private ArrayList<String> parseUrls(MobileAdProto530.Tracking tracking) {
        ArrayList<String> stringList = new ArrayList<>();
        int size = tracking.getTrackingUrlCount();

        if (size == 0) {

            return stringList;
        }

        for (int i = 0; i < size; i++) {
            stringList.add(tracking.getTrackingUrl(i));
        }

        return stringList;
    }
}
