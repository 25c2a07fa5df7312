/*
 * Parcelable holder for the data needed to create an ad: click and win-notice URL lists, nested
 * render data, width and height, app size, package and landing URL. The parcel constructor and
 * writeToParcel use one fixed field order. The static CREATOR is the entry point Android uses to
 * rebuild instances from a parcel.
 */
package com.veltatra.client.ads.internals.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class AdCreationData implements Parcelable {

    public List<String> clickUrls = new ArrayList<>();

    public List<String> winNoticeUrls = new ArrayList<>();

    public RenderData renderData;

    public int width;

    public int height;

    public long appSize;

    public String appPackage;

    public String landingUrl;

    public AdCreationData() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding or reordering a field in
     * one place without the other shifts every later read.
     */
    protected AdCreationData(Parcel in) {
        clickUrls = in.createStringArrayList();
        winNoticeUrls = in.createStringArrayList();
        renderData = in.readParcelable(RenderData.class.getClassLoader());
        width = in.readInt();
        height = in.readInt();
        appSize = in.readLong();
        appPackage = in.readString();
        landingUrl = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(clickUrls);
        dest.writeStringList(winNoticeUrls);
        dest.writeParcelable(renderData, flags);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeLong(appSize);
        dest.writeString(appPackage);
        dest.writeString(landingUrl);
    }

    public static final Creator<AdCreationData> CREATOR = new AdCreationDataCreator();
}
