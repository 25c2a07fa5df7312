/*
 * Parcelable bundle of display fields for an ad: brand, description, image and icon URLs, title,
 * an extras string and whether the ad downloads an app. It travels inside AdCreationData's parcel.
 */
package com.veltatra.client.ads.internals.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class RenderData implements Parcelable{

    public String brandName;

    public String description;

    public String imageUrl;

    public String iconUrl;

    public String title;

    public String extrasJson;

    public boolean downloadApp;

    public RenderData() {
    }

    /**
     * Reads in the same order writeToParcel writes. downloadApp is stored as one byte, and any
     * nonzero byte reads back as true.
     */
    protected RenderData(Parcel in) {
        brandName = in.readString();
        description = in.readString();
        imageUrl = in.readString();
        iconUrl = in.readString();
        title = in.readString();
        extrasJson = in.readString();
        downloadApp = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match the parcel constructor. The boolean is written as 1 or 0
        // because it goes out as a single byte.
        dest.writeString(brandName);
        dest.writeString(description);
        dest.writeString(imageUrl);
        dest.writeString(iconUrl);
        dest.writeString(title);
        dest.writeString(extrasJson);
        dest.writeByte((byte) (downloadApp ? 1 : 0));
    }

    public static final Creator<RenderData> CREATOR = new RenderDataCreator();
}
