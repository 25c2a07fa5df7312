package com.veltatra.client.ads.internals.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * Ad creative data passed between components as a Parcelable.
 */
public class AdCreationData implements Parcelable {

    public List<String> imageUrls = new ArrayList<>();

    public List<String> videoUrls = new ArrayList<>();

    public RenderData renderData;

    public int width;

    public int height;

    public long duration;

    public String title;

    public String landingUrl;

    public AdCreationData() {

    }

    /**
     * Must read fields in exactly the order writeToParcel writes them. Adding or reordering a
     * field in one method without the other corrupts every field after it.
     */
    protected AdCreationData(Parcel in) {
        imageUrls = in.createStringArrayList();
        videoUrls = in.createStringArrayList();
        renderData = in.readParcelable(RenderData.class.getClassLoader());
        width = in.readInt();
        height = in.readInt();
        duration = in.readLong();
        title = in.readString();
        landingUrl = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Keep this order in step with the Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringList(imageUrls);
        dest.writeStringList(videoUrls);
        dest.writeParcelable(renderData, flags);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeLong(duration);
        dest.writeString(title);
        dest.writeString(landingUrl);
    }

    public static final Creator<AdCreationData> CREATOR = new AdCreationDataCreator();
}
