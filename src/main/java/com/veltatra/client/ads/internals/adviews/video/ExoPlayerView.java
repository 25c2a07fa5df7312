/*
 * Plays a video from a path inside a SimpleExoPlayerView that fills this layout, with a centred
 * ProgressBar shown while loading. setVideoPath stores the URI and calls prepareSource, which
 * drops any old player, requests audio focus, builds a new player and a media source from the URL
 * as rewritten by the registry's UrlRewriter, and shows the loading indicator. start, resume and
 * pause then drive playback and report onVideoStart and onVideoPlay to playCallback, and pause
 * saves the position that resume seeks back to. suspend and release discard the player and abandon
 * audio focus.
 */
package com.veltatra.client.ads.internals.adviews.video;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.veltatra.client.ads.internals.storage.AdServiceRegistry;
import com.veltatra.client.ads.internals.storage.UrlRewriter;
import com.veltatra.client.ads.internals.storage.VideoPlayer;
import com.veltatra.client.ads.internals.utils.Logger;
import com.google.android.exoplayer3.c.c_2;
import com.google.android.exoplayer3.f_2;
import com.google.android.exoplayer3.g_2;
import com.google.android.exoplayer3.ui2.SimpleExoPlayerView;

import java.io.File;

@TargetApi(16)
public class ExoPlayerView extends AbVideoView implements VideoPlayer {
    Handler handler = null;
    com.google.android.exoplayer3.u player = null;
    SimpleExoPlayerView playerView = null;
    /**
     * Built once with this view; the same instance goes to each new player in prepareSource and is
     * passed to it again in release before the player is dropped.
     */
    f_2.a eventListener = new PlayerEventListener(this);
    /**
     * start sets this to 3 the first time it reports playback, and pause sets it to 4; start
     * checks it before reporting.
     */
    int playerState = 0;
    com.google.android.exoplayer3.h.f.a dataSourceFactory;
    com.google.android.exoplayer3.h.j bandwidthMeter;
    com.google.android.exoplayer3.c.j extractorsFactory;
    private View loadingIndicator;
    private Uri videoUri;
    private Context mContext;
    /**
     * Set once by start and never reset in this class, so onVideoStart is reported at most once
     * per view.
     */
    private Boolean hasStarted = false;
    /**
     * Position captured by pause and sought to by resume; 0 until the first pause.
     */
    private int savedPosition;

    public ExoPlayerView(Context context) {
        this(context, null);
    }

    public ExoPlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExoPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context.getApplicationContext();
        initPlayer(context);
    }

    protected void initPlayer(Context context) {
        // In the layout editor nothing is built, so playerView, handler and the loading indicator
        // stay null.
        if (isInEditMode()) return;
        setBackgroundColor(Color.BLACK);
        playerView = new SimpleExoPlayerView(context);
        playerView.setResizeMode(1);
        playerView.setUseController(false);
        handler = new Handler();
        bandwidthMeter = new com.google.android.exoplayer3.h.j();
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        p.addRule(RelativeLayout.CENTER_IN_PARENT);
        playerView.setLayoutParams(p);
        addView(playerView);
        initLoading();
    }

    /**
     * description:  初始化loading动画
     */
    private void initLoading() {
        loadingIndicator = new ProgressBar(mContext);
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        p.addRule(RelativeLayout.CENTER_IN_PARENT);
        loadingIndicator.setLayoutParams(p);
        loadingIndicator.setVisibility(GONE);
        addView(loadingIndicator);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    public void setVideoPath(String path) {
        videoUri = Uri.parse(path);
        prepareSource();
        // Layout and redraw are requested only after the player has been wired up.
        requestLayout();
        invalidate();
    }

    private void prepareSource() {
        if (videoUri != null) {
            // Runs first, so each prepare starts with no player and no audio focus, and the player
            // == null branch below always builds a fresh player.
            release(false);
            AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
            // Focus is requested with no listener, matching abandonAudioFocus(null) in release.
            audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            try {
                com.google.android.exoplayer3.g.a.a_2 trackSelectionFactory = new com.google.android.exoplayer3.g.a.a_2(bandwidthMeter);
                com.google.android.exoplayer3.g.d trackSelector = new com.google.android.exoplayer3.g.d(trackSelectionFactory);
                if (player == null) {
                    player = g_2.a(mContext, trackSelector);
                }
                player.a(true);
                // bandwidthMeter, dataSourceFactory and extractorsFactory are created once and
                // reused by later prepares; only the player is rebuilt each time.
                if (bandwidthMeter == null) {
                    bandwidthMeter = new com.google.android.exoplayer3.h.j();
                }
                if (dataSourceFactory == null) {
                    dataSourceFactory = new com.google.android.exoplayer3.h.m(mContext,
                            com.google.android.exoplayer3.i.u.a(mContext, "yourApplicationName"), bandwidthMeter);
                }
                if (extractorsFactory == null) {
                    extractorsFactory = new c_2();
                }
                playerView.setPlayer(player);
                // The path goes through the UrlRewriter before the player sees it, so the URI
                // actually loaded can differ from videoUri.
                UrlRewriter urlRewriter = AdServiceRegistry.getInstance(mContext).getUrlRewriter();
                final com.google.android.exoplayer3.e.f videoSource = new com.google.android.exoplayer3.e.f(
                        Uri.parse(urlRewriter.rewriteUrl(videoUri.toString())), dataSourceFactory, extractorsFactory, null, null);
                // The indicator is shown before the source is handed over, and stopLoading hides
                // it again.
                startLoading();
                player.a(eventListener);
                player.a(videoSource);
            } catch (Exception e) {
                Logger.w(e.getMessage());
            }
        }
    }

    private void release(boolean cleartargetstate) {
        if (player != null) {
            player.d();
            player.b(eventListener);
            player = null;
            AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
            audioManager.abandonAudioFocus(null);
        }
    }

    private void startLoading() {
        if (loadingIndicator != null) loadingIndicator.setVisibility(VISIBLE);
    }

    @Override
    public void setVideoPlayCallBack(VideoPlayCallback callback) {
        this.playCallback = callback;
    }

    @Override
    public void prepare() {

    }

    @Override
    public void resume() {
        // onVideoPlay is reported even when there is no player and start must rebuild one.
        if(playCallback != null){
            playCallback.onVideoPlay();
        }
        if (player != null) {
            player.a(true);
            Logger.debug("RESUME  mCurrentPosition: " + savedPosition);
            // Seek back to the position pause saved, or to 0 if there was no earlier pause.
            seekTo(savedPosition);
            stopLoading();
        } else {
            start();
        }
    }

    public void seekTo(final int position) {
        if (hasPlayer()) {
            player.a(position);
        }
    }

    @Override
    public void start() {
        if (!hasPlayer()) {
            prepareSource();
        }
        if (hasPlayer()) {
            // Fires onVideoStart and onVideoPlay only on the first start that has a player; later
            // calls do nothing here.
            if(playCallback != null && playerState != 3 && !hasStarted) {
                hasStarted = true;
                playerState = 3;
                playCallback.onVideoStart();
                playCallback.onVideoPlay();
            }
        }
    }

    private boolean hasPlayer() {
        return player != null;
    }

    @Override
    public void pause() {
        if (hasPlayer()) {
            Logger.debug("PAUSE  mCurrentPosition: " + savedPosition);
            // Captured before the player is paused, so it is the current position; the log line
            // above prints the previous saved value.
            savedPosition = getCurrentPosition();
            playerState = 4;
            if (player != null) {
                player.a(false);
                player.c();
            }
        }
    }

    @Override
    public int getCurrentPosition() {
        // Returns 0 with no player; otherwise the player's long value is cast to int.
        return hasPlayer() ? (int) player.h() : 0;
    }

    @Override
    public void onCacheUpdate(File dir, String cacheName, int errorCode) {
    }


    @Override
    public void suspend() {
        // Discards the player; the next start or resume rebuilds it through prepareSource.
        release(false);
    }
    @Override
    public int getDuration() {
        // Same rule as getCurrentPosition: 0 with no player, otherwise a long cast to int.
        return hasPlayer() ? (int) player.g() : 0;
    }


    /**
     * Also clears the player view's background once loading ends; package access lets other
     * classes in this package call it.
     */
    final void stopLoading() {
        if (loadingIndicator != null) {
            loadingIndicator.setVisibility(GONE);
        }
        playerView.setBackgroundColor(Color.TRANSPARENT);
    }

}
