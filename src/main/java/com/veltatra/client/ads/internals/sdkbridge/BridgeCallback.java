/*
 * Lists the events an ad view reports back across the bridge: playback start, status, end and
 * close, visibility, bitmaps, errors, closing, download clicks and load completion.
 */
package com.veltatra.client.ads.internals.sdkbridge;

import android.graphics.Bitmap;

public interface BridgeCallback {
     void onPlayClosed(int progress);
     void onMediaStatus(boolean playing, long position);
    void onPlayStarted();
    void onVisibilityChanged(boolean visible);
    void onBitmap(Bitmap bitmap);
    void onPlayEnded(boolean replay);
    void onError(String message);
    void onActivityClosing(boolean clicked);
    void onDownloadClicked();
    void onLoaded(String adKey);
}
