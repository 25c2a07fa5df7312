/*
 * Holds process-wide ad state and opens clicked ads. One lazily created instance carries the
 * client IP, while static members keep a shared DeviceInfo whose app id follows SdkEnvironment's
 * debug flag on every getConfig call. initSdk and initMonitor fill SdkEnvironment and that
 * DeviceInfo from an activity. handleClick fills the click URL's coordinate placeholders, then
 * hands the ad to AdDownloadLauncher or starts a landing activity.
 */
package com.veltatra.client.ads.internals.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.veltatra.client.ads.internals.DeviceInfo;
import com.veltatra.client.ads.internals.SdkEnvironment;
import com.veltatra.client.ads.internals.colors.AdConstants;
import com.veltatra.client.ads.internals.entity.AdBounds;
import com.veltatra.client.ads.internals.entity.AdDataParser;
import com.veltatra.client.ads.internals.proto.MobileAdProto530;
import com.veltatra.client.ads.internals.sdkbridge.AdDownloadLauncher;

/**
 * Process-wide ad helpers: the cached client IP, the app id sent as slot code, the device info,
 * and opening a clicked ad.
 */
public class AdUtils {
    private static AdUtils instance;
    /**
     * Static and shared by all callers; built once by getConfig, then changed in place by
     * getConfig and initMonitor.
     */
    private static DeviceInfo config;
    /**
     * Volatile, so a value set on one thread is seen by reads on others; null until setIp runs.
     */
    private volatile String ip;

    private AdUtils() {
    }

    /**
     * Synchronized on the class, so concurrent first calls still create a single instance.
     */
    public static synchronized AdUtils getInstance() {
        if (instance == null) {
            instance = new AdUtils();
        }
        return instance;
    }

    /**
     * The context is ignored, and getSdkHelper likewise ignores its activity; both return the same
     * instance as getInstance().
     */
    public static AdUtils getInstance(Context context) {
        return getInstance();
    }

    /** The SDK set-up helper for the splash: this instance. */
    public static AdUtils getSdkHelper(Activity activity) {
        return getInstance();
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    /** parseMap fills debugAppId instead of appId in debug mode. */
    public static String getSlotCode(Context context) {
        // Read on every call, so a change of the debug flag shows at once; the context is unused,
        // which is why getConfig can pass null.
        SdkEnvironment env = SdkEnvironment.getInstance();
        return env.debug ? env.debugAppId : env.appId;
    }

    /** The device info of this app; its app id is the slot code. */
    public static synchronized DeviceInfo getConfig() {
        if (config == null) {
            config = new DeviceInfo.DeviceInfoBuilder().build();
        }
        // Set on every call, not only at creation, so the app id always tracks the current debug
        // flag.
        config.setAppId(getSlotCode(null));
        return config;
    }

    /** Loads the close bitmap the interstitial and the landing page show (once). */
    public void initSdk(Activity activity) {
        SdkEnvironment.getInstance().loadCloseButton(activity);
    }

    /** Refreshes the device state kept in getConfig(). */
    public void initMonitor(Activity activity) {
        DeviceInfo info = getConfig();
        info.setPackageName(activity.getPackageName());
        // Pixel width as of the activity's current configuration, refreshed each time this runs.
        info.setScreenWidth(DeviceUtils.getScreenWidth(activity));
        info.setOrientation(activity.getResources().getConfiguration().orientation);
    }

    /** Null-safe text for the native extras. */
    public static String normalize(String s) {
        return s == null ? "" : s.trim();
    }

    /**
     * A surfing ad opens its landing page in the host activity (WebAdActivity reads the extras);
     * every other type downloads the app.
     */
    public static void handleClick(Context context, MobileAdProto530.MaterialMeta.InteractionType type, String clickUrl, String appPackage, MobileAdProto530.Ad ad, AdBounds bounds) {
        // A null or empty URL ends here: nothing is downloaded or opened.
        if (TextUtils.isEmpty(clickUrl)) {
            Logger.w("handleClick: click url is empty");
            return;
        }
        if (bounds != null) {
            // Example: bounds left 10, top 20, right 30, bottom 40 turn ${DOWN_X} and ${DOWN_Y}
            // into 10 and 20, and ${UP_X} and ${UP_Y} into 30 and 40; with null bounds the
            // placeholders stay in the URL.
            clickUrl = clickUrl.replace("${DOWN_X}", String.valueOf(bounds.left)).replace("${DOWN_Y}", String.valueOf(bounds.top))
                    .replace("${UP_X}", String.valueOf(bounds.right)).replace("${UP_Y}", String.valueOf(bounds.bottom));
        }
        // Any type other than SURFING, including a null type, takes the download path.
        if (type != MobileAdProto530.MaterialMeta.InteractionType.SURFING) {
            AdDownloadLauncher.getInstance().checkPermissionAndDownload(context, appPackage, clickUrl, clickUrl, ad, "");
            return;
        }
        Intent intent;
        Class activityClass = SdkEnvironment.getInstance().activityClass;
        if (activityClass != null) {
            Bundle bundle = new Bundle();
            bundle.putString(AdConstants.EXTRA_URL, clickUrl);
            intent = new Intent(context, activityClass);
            intent.putExtra(AdConstants.EXTRA_BUNDLE, bundle);
            intent.putExtra(AdConstants.EXTRA_AD_DATA, new AdDataParser(ad).toAdData());
        } else {
            // Without a host activity class, whatever app handles ACTION_VIEW opens the URL, and
            // no ad data is passed.
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(clickUrl));
        }
        // The context is the application context, so a new task is needed.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Reached when nothing handles the intent; the click is only logged.
            Logger.e("handleClick: no activity for " + clickUrl, e);
        }
    }
}
