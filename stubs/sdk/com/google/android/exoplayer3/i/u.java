// Stand-in for the obfuscated ExoPlayer build the SDK bundled (served nowhere): only what ExoPlayerView calls, over android.media.MediaPlayer.
package com.google.android.exoplayer3.i;

import android.content.Context;
import android.os.Build;

/** Utilities: the user agent. */
public final class u {
    /**
     * ExoPlayer's version also adds the app version, read through the context, and its own library
     * tag.
     */
    public static String a(Context context, String applicationName) {
        return applicationName + " (Linux;Android " + Build.VERSION.RELEASE + ")";
    }
}
