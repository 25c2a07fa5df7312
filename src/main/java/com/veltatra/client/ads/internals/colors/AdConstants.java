/*
 * All fields are static final compile-time constants, so their values are inlined into callers,
 * which must be recompiled if one changes. Sizes come as width and height pairs, with a separate
 * default pair and a default countdown of 0.
 */
package com.veltatra.client.ads.internals.colors;

/**
 * Shared constants: the success code of an ad response, request sizes and intent extra keys.
 */
public final class AdConstants {
    public static final int ERROR_CODE_SUCCESS = 0;

    public static final int AD_WIDTH = 600;
    public static final int AD_HEIGHT = 500;
    public static final int SPLASH_WIDTH = 1080;
    public static final int SPLASH_HEIGHT = 1920;
    public static final int defaultWidth = 640;
    public static final int defaultHeight = 100;
    public static final int defaultCountdown = 0;

    public static final String EXTRA_BUNDLE = "bundle";
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_AD_DATA = "addata";
}
