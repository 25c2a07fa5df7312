// Stand-in for the obfuscated ExoPlayer build the SDK bundled (served nowhere): only what ExoPlayerView calls, over android.media.MediaPlayer.
package com.google.android.exoplayer3.g;

/** Track selector (no behaviour in the stand-in). */
public class d {
    public d(com.google.android.exoplayer3.g.a.a_2 factory) {
    }
}
