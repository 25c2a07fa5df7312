/*
 * Serializes one ad request. getRequestByte copies slot settings from AdViewConfig, SDK and device
 * data from SdkEnvironment and AdUtils, and build fields into a MobadsRequest builder, then
 * returns the encoded bytes. The singleton keeps no state, so calls are independent.
 */
package com.veltatra.client.ads.internals.proto;

import android.content.Context;
import android.os.Build;

import com.veltatra.client.ads.internals.SdkEnvironment;
import com.veltatra.client.ads.internals.adviews.AdViewConfig;
import com.veltatra.client.ads.internals.utils.AdUtils;

/**
 * Builds the MobadsRequest bytes for an ad request. Protobuf setters reject null strings, so
 * strings are set only when present.
 */
public class ProtoManager {

    private static ProtoManager instance;

    private ProtoManager() {
    }

    public static synchronized ProtoManager getInstance() {
        if (instance == null) {
            instance = new ProtoManager();
        }
        return instance;
    }

    /**
     * Reads config, environment and IP on every call, so the bytes reflect the current values.
     */
    public byte[] getRequestByte(AdViewConfig config, Context context) {
        MobileAdProto530.MobadsRequest.Builder builder = MobileAdProto530.MobadsRequest.newBuilder()
                .setAdslotType(config.adSlotType)
                .setAdslotWidth(config.width)
                .setAdslotHeight(config.height)
                .setIsDebug(config.debugMode);
        SdkEnvironment env = SdkEnvironment.getInstance();
        // May be null; it is then left unset like the other optional strings.
        String ip = AdUtils.getInstance().getIp();
        if (config.slotCode != null) builder.setAppId(config.slotCode);
        if (config.placementId != null) builder.setAdslotId(config.placementId);
        if (env.sdkVersion != null) builder.setSdkVersion(env.sdkVersion);
        String deviceId = env.deviceIdentifier;
        if (deviceId != null) builder.setDeviceId(deviceId);
        if (ip != null) builder.setIp(ip);
        // The package name is always present and the width is a primitive, so neither needs a null
        // check.
        builder.setAppPackage(context.getPackageName())
                .setScreenWidth(context.getResources().getDisplayMetrics().widthPixels);
        if (Build.MODEL != null) builder.setModel(Build.MODEL);
        if (Build.MANUFACTURER != null) builder.setVendor(Build.MANUFACTURER);
        return builder.build().toByteArray();
    }
}
