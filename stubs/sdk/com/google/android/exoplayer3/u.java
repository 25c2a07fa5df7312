// Stand-in for the obfuscated ExoPlayer build the SDK bundled (served nowhere): only what ExoPlayerView calls, over android.media.MediaPlayer.
package com.google.android.exoplayer3;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The player. States: 1 idle, 2 buffering, 3 ready, 4 ended. Events arrive on the creating looper. */
public class u {
    private final Context context;
    private final Handler handler;
    private final List<f_2.a> listeners = new CopyOnWriteArrayList<>();
    private android.media.MediaPlayer mp;
    private SurfaceHolder holder;
    private boolean playWhenReady;
    private boolean prepared;

    u(Context context) {
        this.context = context;
        Looper looper = Looper.myLooper();
        this.handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    /**
     * Posts no event here, whereas ExoPlayer reports a playWhenReady change through
     * onPlayerStateChanged.
     */
    public void a(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        if (prepared) {
            if (playWhenReady) mp.start(); else if (mp.isPlaying()) mp.pause();
        }
    }

    public void a(f_2.a listener) {
        listeners.add(listener);
    }

    public void b(f_2.a listener) {
        listeners.remove(listener);
    }

    /** Prepares the source; errors (also a source that cannot be opened) reach onPlayerError. */
    public void a(com.google.android.exoplayer3.e.f source) {
        d();
        final android.media.MediaPlayer player = new android.media.MediaPlayer();
        mp = player;
        player.setOnPreparedListener(p -> {
            prepared = true;
            if (holder != null) p.setDisplay(holder);
            state(3);
            if (playWhenReady) p.start();
        });
        player.setOnCompletionListener(p -> state(4));
        player.setOnErrorListener((p, what, extra) -> {
            error(new Exception("playback error what=" + what + " extra=" + extra));
            return true;
        });
        try {
            player.setDataSource(context, source.uri);
            player.prepareAsync();
            state(2);
        } catch (Exception e) {
            error(e);
        }
    }

    public void a(long positionMs) {
        // A seek before preparation is dropped, unlike ExoPlayer, which keeps it as a pending
        // position.
        if (prepared) mp.seekTo((int) positionMs);
    }

    /** Stop: pauses and keeps the prepared source, so a later a(true) resumes. */
    public void c() {
        // Unlike ExoPlayer, whose stop moves the player to the idle state and reports it, no state
        // event follows here.
        if (prepared && mp.isPlaying()) mp.pause();
    }

    /** Release. */
    public void d() {
        handler.removeCallbacksAndMessages(null);
        if (mp != null) mp.release();
        mp = null;
        prepared = false;
    }

    /** Duration in ms, 0 while unknown. */
    public long g() {
        // ExoPlayer reports an unknown duration as C.TIME_UNSET rather than 0.
        return prepared ? mp.getDuration() : 0;
    }

    /** Position in ms, 0 while not prepared. */
    public long h() {
        return prepared ? mp.getCurrentPosition() : 0;
    }

    public void a(SurfaceHolder holder) {
        this.holder = holder;
        if (prepared) mp.setDisplay(holder);
    }

    private void state(final int state) {
        handler.post(() -> {
            for (f_2.a l : listeners) l.onPlayerStateChanged(playWhenReady, state);
        });
    }

    private void error(final Exception e) {
        handler.post(() -> {
            for (f_2.a l : listeners) l.onPlayerError(e);
        });
    }
}
