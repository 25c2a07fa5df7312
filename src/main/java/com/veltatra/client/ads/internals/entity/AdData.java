/*
 * Carries an ad's tracking URL lists and brand name between components as a Parcelable.
 * writeToParcel writes ten string lists and then the brand, and the Parcel constructor reads them
 * back in exactly that sequence. A field added or moved in one method must be matched in the
 * other, or every later field is read from the wrong position.
 */
package com.veltatra.client.ads.internals.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Tracking URL lists of one ad, filled by AdDataParser and parcelled to the download service and
 * the landing page.
 */
public class AdData implements Parcelable {

    /**
     * These start as empty lists, so a new instance can be appended to without null checks;
     * createStringArrayList returns null where a null list was written.
     */
    public ArrayList<String> clickUrls = new ArrayList<>();
    public ArrayList<String> exposureUrls = new ArrayList<>();
    public ArrayList<String> closeUrls = new ArrayList<>();
    public ArrayList<String> startDownloadUrls = new ArrayList<>();
    public ArrayList<String> downloadUrls = new ArrayList<>();
    public ArrayList<String> startMidDownloadUrls = new ArrayList<>();
    public ArrayList<String> startInstallUrls = new ArrayList<>();
    public ArrayList<String> installUrls = new ArrayList<>();
    public ArrayList<String> activeUrls = new ArrayList<>();
    public ArrayList<String> uninstallUrls = new ArrayList<>();
    /**
     * Written with writeString and read with readString, so null survives the round trip.
     */
    public String brandName;

    public AdData() {
    }

    /**
     * Reads in the order writeToParcel writes.
     */
    protected AdData(Parcel in) {
        clickUrls = in.createStringArrayList();
        exposureUrls = in.createStringArrayList();
        closeUrls = in.createStringArrayList();
        startDownloadUrls = in.createStringArrayList();
        downloadUrls = in.createStringArrayList();
        startMidDownloadUrls = in.createStringArrayList();
        startInstallUrls = in.createStringArrayList();
        installUrls = in.createStringArrayList();
        activeUrls = in.createStringArrayList();
        uninstallUrls = in.createStringArrayList();
        brandName = in.readString();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(clickUrls);
        dest.writeStringList(exposureUrls);
        dest.writeStringList(closeUrls);
        dest.writeStringList(startDownloadUrls);
        dest.writeStringList(downloadUrls);
        dest.writeStringList(startMidDownloadUrls);
        dest.writeStringList(startInstallUrls);
        dest.writeStringList(installUrls);
        dest.writeStringList(activeUrls);
        dest.writeStringList(uninstallUrls);
        dest.writeString(brandName);
    }

    /**
     * Static CREATOR that Android looks up to rebuild AdData from a Parcel.
     */
    public static final Creator<AdData> CREATOR = new Creator<AdData>() {
        @Override
        public AdData createFromParcel(Parcel in) {
            return new AdData(in);
        }

        @Override
        public AdData[] newArray(int size) {
            return new AdData[size];
        }
    };
}
