// Stand-in for the obfuscated ExoPlayer build the SDK bundled (served nowhere): only what ExoPlayerView calls, over android.media.MediaPlayer.
package com.google.android.exoplayer3.g.a;

/** Adaptive track selection factory (no behaviour in the stand-in). */
public class a_2 {
    public a_2(com.google.android.exoplayer3.h.j bandwidthMeter) {
    }
}
