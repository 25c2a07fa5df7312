/*
 * Declares a banner's lifecycle (init with an Activity and config, pause, resume, update and
 * destroy) and the View the host places.
 */
package com.veltatra.client.ads.internals.sdkbridge;

import android.app.Activity;
import android.view.View;

import java.util.Map;

public interface BannerController {
    void init(Activity activity, Map config);
    void destroy();
    void pause();
    void resume();
    void update();
    View getView();
}
