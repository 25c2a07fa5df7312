// Stand-in for the obfuscated ExoPlayer build the SDK bundled (served nowhere): only what ExoPlayerView calls, over android.media.MediaPlayer.
package com.google.android.exoplayer3.h;

import android.content.Context;

/** Default data source factory; android.media.MediaPlayer reads the source itself. */
public class m implements f.a {
    /**
     * Ignores all its arguments, which ExoPlayer's default factory keeps for the sources it
     * creates.
     */
    public m(Context context, String userAgent, j bandwidthMeter) {
    }
}
