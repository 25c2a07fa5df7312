// Stand-in for the obfuscated ExoPlayer build the SDK bundled (served nowhere): only what ExoPlayerView calls, over android.media.MediaPlayer.
package com.google.android.exoplayer3.c;

/** Extractors factory. */
public interface j {
}
