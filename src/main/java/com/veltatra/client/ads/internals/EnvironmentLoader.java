/*
 * Runnable that, when run, generates a device identifier and stores it in the given
 * SdkEnvironment's volatile deviceIdentifier field.
 */
package com.veltatra.client.ads.internals;

import com.veltatra.client.ads.internals.utils.DeviceIdUtils;

/**
 * 环境加载类
 *
 */
class EnvironmentLoader implements Runnable {

    final SdkEnvironment environment;

    EnvironmentLoader(SdkEnvironment environment) {
        this.environment = environment;
    }

    @Override
    public void run() {
        environment.deviceIdentifier = DeviceIdUtils.generateDeviceIdentifier();
    }
}
