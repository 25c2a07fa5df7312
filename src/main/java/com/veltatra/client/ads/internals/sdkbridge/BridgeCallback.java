package com.veltatra.client.ads.internals.sdkbridge;

import android.graphics.Bitmap;

/**
 * Events sent back across the bridge; BridgeCallbackImpl maps each method to a numeric id.
 */
public interface BridgeCallback {
     void onProgressChanged(int progress);
     void onStateWithTime(boolean playing, long position);
    void onEventNoArg();
    void onVisibilityChanged(boolean visible);
    void onBitmap(Bitmap bitmap);
    void onReadyChanged(boolean isReady);
    void onStringEvent(String url);
    void onPlayingChanged(boolean playing);
    void onSimpleEvent();
    void onStringEventAlt(String url);
}
