/*
 * Holds the settings for one game launch and creates the PA only in onCreate, passing onGameExit
 * to its start call. onStop and onDestroy forward to it and do nothing before onCreate has run.
 */
package com.veltatra.client.ads.internals.adviews.video.play;

import android.app.Activity;
import android.os.Handler;

import com.veltatra.client.ads.internals.utils.Logger;

import cn.gloud.pa.PA;

/**
 * Runs the cloud game of a video ad's landing page. When the game exits, message 100 goes to the
 * handler, which finishes the activity.
 */
public class GameSdkPlayer {
    private final Activity activity;
    private final int gameId;
    private final PA.Config config;
    private final int mode;
    private final String adKey;
    private PA pa;
    /**
     * May be set before or after onCreate; when it is still null at exit, message 100 is not sent.
     */
    private Handler handler;

    public GameSdkPlayer(Activity activity, int gameId, PA.Config config, int mode, String adKey) {
        this.activity = activity;
        this.gameId = gameId;
        this.config = config;
        this.mode = mode;
        this.adKey = adKey;
    }

    public void onCreate() {
        pa = new PA(activity, config);
        pa.start(gameId, mode, this::onGameExit);
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    private void onGameExit() {
        // adKey is used only in this log line.
        Logger.debug("game exit, adKey " + adKey);
        if (handler != null) {
            handler.sendEmptyMessage(100);
        }
    }

    public void onStop() {
        if (pa != null) {
            pa.stop();
        }
    }

    public void onDestroy() {
        if (pa != null) {
            pa.release();
        }
    }
}
