/*
 * MediaPlayer implements these to start and stop its progress ticker and to forward end and error
 * events.
 */
package com.veltatra.client.ads.internals.adviews.video;

/**
 * Playback events an AbVideoView reports to its owner.
 */
public interface VideoPlayCallback {
    void onVideoStart();

    void onVideoPlay();

    void onVideoEnd();

    void onVideoError(String message);
}
