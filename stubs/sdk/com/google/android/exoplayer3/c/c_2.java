// Stand-in for the obfuscated ExoPlayer build the SDK bundled (served nowhere): only what ExoPlayerView calls, over android.media.MediaPlayer.
package com.google.android.exoplayer3.c;

/** Default extractors factory (android.media.MediaPlayer does its own extraction). */
public class c_2 implements j {
}
