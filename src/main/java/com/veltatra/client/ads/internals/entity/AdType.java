/*
 * Maps each ad slot kind to the integer code that getValue returns, 1 to 4 in declaration order.
 */
package com.veltatra.client.ads.internals.entity;

/**
 * Ad slot type, sent as adslot_type in the ad request.
 */
public enum AdType {
    AD_SPLASH(1), AD_INTERSTITIAL(2), AD_NATIVE(3), AD_BANNER(4);

    private final int value;

    AdType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
