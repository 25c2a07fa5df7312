/*
 * Compile-time constant, so its 30 seconds are inlined into every caller.
 */
package com.veltatra.client.ads.internals.config;

public final class Constants {
    /** Seconds between banner reloads. */
    public static final int REFRESH_INTERVAL = 30;
}
