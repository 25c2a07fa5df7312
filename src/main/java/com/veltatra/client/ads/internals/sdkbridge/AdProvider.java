/*
 * Declares an ad that is shown in a given Activity with extra parameters and is later destroyed.
 */
package com.veltatra.client.ads.internals.sdkbridge;

import android.app.Activity;

import java.util.Map;

public interface AdProvider {
    void show(Activity activity, Map extraParams);
    void destroy();
}
