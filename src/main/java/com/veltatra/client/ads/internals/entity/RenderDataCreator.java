/*
 * Parcelable creator that rebuilds RenderData through its Parcel constructor and allocates typed
 * arrays for newArray.
 */
package com.veltatra.client.ads.internals.entity;

import android.os.Parcel;
import android.os.Parcelable;

class RenderDataCreator implements Parcelable.Creator<RenderData> {
    @Override
    public RenderData createFromParcel(Parcel in) {
        return new RenderData(in);
    }

    @Override
    public RenderData[] newArray(int size) {
        return new RenderData[size];
    }
}
