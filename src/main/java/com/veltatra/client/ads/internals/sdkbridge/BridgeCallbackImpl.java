package com.veltatra.client.ads.internals.sdkbridge;

import android.graphics.Bitmap;

import com.veltatra.client.ads.internals.utils.FunctionInvoker;

import java.util.Map;

/**
 * Forwards each callback to a Map receiver through FunctionInvoker, tagged with one of the ids
 * below.
 */
public class BridgeCallbackImpl implements BridgeCallback {
    /**
     * The ids do not follow declaration order (onBitmap uses 10); the receiver matches on the
     * numbers, so keep them unchanged.
     */
    static final int sCALLBACK_MEDIA_STATUS = 1;
    static final int sCALLBACK_FLAG_1 = 2;
    static final int sCALLBACK_MESSAGE_HANDLED = 10;
    static final int sCALLBACK_MESSAGE_0 = 3;
    static final int sCALLBACK_FLAG_2 = 4;
    static final int sCALLBACK_PROGRESS_CHANGED = 5;
    static final int sCALLBACK_MESSAGE_1 = 6;
    static final int sCALLBACK_FLAG_3 = 7;
    static final int sCALLBACK_MESSAGE_2 = 8;
    static final int sCALLBACK_MESSAGE_3 = 9;

    protected final FunctionInvoker dispatcher;

    public BridgeCallbackImpl(Map receiver) {
        dispatcher = new FunctionInvoker(receiver);
    }

    @Override
    public void onProgressChanged(int progress) {
        dispatcher.invoke(sCALLBACK_PROGRESS_CHANGED, progress);
    }

    @Override
    public void onStateWithTime(boolean playing, long position) {
        // Arguments go out in this order: playing, then position.
        dispatcher.invoke(sCALLBACK_MEDIA_STATUS, playing, position);
    }

    @Override
    public void onEventNoArg() {
        dispatcher.invoke(sCALLBACK_MESSAGE_0);
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        dispatcher.invoke(sCALLBACK_FLAG_1, visible);
    }

    @Override
    public void onBitmap(Bitmap bitmap) {
        dispatcher.invoke(sCALLBACK_MESSAGE_HANDLED, bitmap);
    }

    @Override
    public void onReadyChanged(boolean isReady) {
        dispatcher.invoke(sCALLBACK_FLAG_2, isReady);
    }

    @Override
    public void onStringEvent(String url) {
        dispatcher.invoke(sCALLBACK_MESSAGE_1, url);
    }

    @Override
    public void onPlayingChanged(boolean playing) {
        dispatcher.invoke(sCALLBACK_FLAG_3, playing);
    }

    @Override
    public void onSimpleEvent() {
        dispatcher.invoke(sCALLBACK_MESSAGE_2);
    }

    @Override
    public void onStringEventAlt(String url) {
        dispatcher.invoke(sCALLBACK_MESSAGE_3, url);
    }
}
