/*
 * Drives one ExoPlayerView from player callbacks: readiness calls its stopLoading, and the ended
 * state is stored in playerState before onVideoEnd fires. Errors pass their message on. Every
 * other state is ignored, and a null playCallback drops the event.
 */
package com.veltatra.client.ads.internals.adviews.video;

import com.google.android.exoplayer3.f_2;

/**
 * Turns player events into ExoPlayerView state and VideoPlayCallback calls. State 3 is ready, 4 is ended.
 */
class PlayerEventListener implements f_2.a {
    final ExoPlayerView view;

    PlayerEventListener(ExoPlayerView view) {
        this.view = view;
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        if (playbackState == 3) {
            view.stopLoading();
        } else if (playbackState == 4) {
            view.playerState = 4;
            if (view.playCallback != null) {
                view.playCallback.onVideoEnd();
            }
        }
    }

    @Override
    public void onPlayerError(Exception e) {
        if (view.playCallback != null) {
            view.playCallback.onVideoError(e.getMessage());
        }
    }
}
