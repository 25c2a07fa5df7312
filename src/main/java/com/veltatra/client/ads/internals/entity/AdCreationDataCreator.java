/*
 * Parcelable creator that rebuilds AdCreationData through its Parcel constructor and allocates
 * typed arrays for newArray.
 */
package com.veltatra.client.ads.internals.entity;

import android.os.Parcel;
import android.os.Parcelable;

class AdCreationDataCreator implements Parcelable.Creator<AdCreationData> {
    @Override
    public AdCreationData createFromParcel(Parcel in) {
        return new AdCreationData(in);
    }

    @Override
    public AdCreationData[] newArray(int size) {
        return new AdCreationData[size];
    }
}
