// Stand-in for the obfuscated ExoPlayer build the SDK bundled (served nowhere): only what ExoPlayerView calls, over android.media.MediaPlayer.
package com.google.android.exoplayer3.h;

/** Bandwidth meter (no behaviour in the stand-in). */
public class j {
}
