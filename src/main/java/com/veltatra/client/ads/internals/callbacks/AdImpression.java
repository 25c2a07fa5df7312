/*
 * Each method reports one event of a shown ad: trackClick takes the touch bounds, and
 * onTrackingList receives the proto tracking entries for that ad.
 */
package com.veltatra.client.ads.internals.callbacks;

import com.veltatra.client.ads.internals.entity.AdBounds;
import com.veltatra.client.ads.internals.proto.MobileAdProto530;

import java.util.List;

/**
 * Tracking of one shown ad: display, close and click (with the touch points).
 */
public interface AdImpression {
    void trackDisplay();

    void trackClose();

    void trackClick(AdBounds bounds);

    void onTrackingList(List<MobileAdProto530.Tracking> trackings);
}
