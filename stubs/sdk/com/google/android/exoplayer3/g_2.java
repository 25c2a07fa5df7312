// Stand-in for the obfuscated ExoPlayer build the SDK bundled (served nowhere): only what ExoPlayerView calls, over android.media.MediaPlayer.
package com.google.android.exoplayer3;

import android.content.Context;

/** Player factory. */
public final class g_2 {
    public static u a(Context context, com.google.android.exoplayer3.g.d trackSelector) {
        return new u(context);
    }
}
