// Stand-in for the obfuscated ExoPlayer build the SDK bundled (served nowhere): only what ExoPlayerView calls, over android.media.MediaPlayer.
package com.google.android.exoplayer3.e;

import android.net.Uri;
import android.os.Handler;

/** Extractor media source: the uri to play. */
public class f {
    public final Uri uri;

    public f(Uri uri, com.google.android.exoplayer3.h.f.a dataSourceFactory, com.google.android.exoplayer3.c.j extractors,
             Handler eventHandler, Object eventListener) {
        this.uri = uri;
    }
}
