/*
 * Runnable that fills adConfig.apiHost with the device id that DeviceIdUtils reads through
 * appContext; each run repeats this and leaves the other fields as they are.
 */
package com.veltatra.client.ads.internals.sdkbridge;

import android.content.Context;

import com.veltatra.client.ads.internals.SdkEnvironment;
import com.veltatra.client.ads.internals.utils.DeviceIdUtils;

class ContextInitTask implements Runnable {
    final AYFactoryBridgeMap.SdkBridgeImpl factoryListener;
    final SdkEnvironment adConfig;
    final Context appContext;

    ContextInitTask(AYFactoryBridgeMap.SdkBridgeImpl factoryListener,SdkEnvironment adConfig,Context appContext){
        this.factoryListener = factoryListener;
        this.adConfig = adConfig;
        this.appContext = appContext;
    }

    @Override
    public void run() {
        adConfig.apiHost = DeviceIdUtils.getDeviceId(appContext);
    }
}
