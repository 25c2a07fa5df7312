/*
 * Turns each BridgeCallback event into a numbered call on a FunctionInvoker built around a
 * receiver Map, passing the event's arguments after the id. Each method maps to exactly one
 * sCALLBACK id and does nothing else. The receiver has to decode the ids and the argument order
 * the same way this class sends them.
 */
package com.veltatra.client.ads.internals.sdkbridge;

import android.graphics.Bitmap;

import com.veltatra.client.ads.internals.utils.FunctionInvoker;

import java.util.Map;

public class BridgeCallbackImpl implements BridgeCallback {
    /**
     * Callback ids travel as the first value of each invoke. They are not in declaration order
     * (bitmap is 10), so match them by value, not by position.
     */
    static final int sCALLBACK_MEDIA_STATUS = 1;
    static final int sCALLBACK_VISIBILITY_CHANGED = 2;
    static final int sCALLBACK_BITMAP = 10;
    static final int sCALLBACK_PLAY_STARTED = 3;
    static final int sCALLBACK_PLAY_ENDED = 4;
    static final int sCALLBACK_PLAY_CLOSED = 5;
    static final int sCALLBACK_ERROR = 6;
    static final int sCALLBACK_ACTIVITY_CLOSING = 7;
    static final int sCALLBACK_DOWNLOAD_CLICKED = 8;
    static final int sCALLBACK_LOADED = 9;

    protected final FunctionInvoker dispatcher;

    public BridgeCallbackImpl(Map receiver) {
        dispatcher = new FunctionInvoker(receiver);
    }

    @Override
    public void onPlayClosed(int progress) {
        dispatcher.invoke(sCALLBACK_PLAY_CLOSED, progress);
    }

    @Override
    public void onMediaStatus(boolean playing, long position) {
        // Playing is sent before position, and the receiver must read the two arguments in that
        // order.
        dispatcher.invoke(sCALLBACK_MEDIA_STATUS, playing, position);
    }

    @Override
    public void onPlayStarted() {
        dispatcher.invoke(sCALLBACK_PLAY_STARTED);
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        dispatcher.invoke(sCALLBACK_VISIBILITY_CHANGED, visible);
    }

    @Override
    public void onBitmap(Bitmap bitmap) {
        dispatcher.invoke(sCALLBACK_BITMAP, bitmap);
    }

    @Override
    public void onPlayEnded(boolean replay) {
        dispatcher.invoke(sCALLBACK_PLAY_ENDED, replay);
    }

    @Override
    public void onError(String message) {
        dispatcher.invoke(sCALLBACK_ERROR, message);
    }

    @Override
    public void onActivityClosing(boolean clicked) {
        dispatcher.invoke(sCALLBACK_ACTIVITY_CLOSING, clicked);
    }

    @Override
    public void onDownloadClicked() {
        dispatcher.invoke(sCALLBACK_DOWNLOAD_CLICKED);
    }

    @Override
    public void onLoaded(String adKey) {
        dispatcher.invoke(sCALLBACK_LOADED, adKey);
    }
}
