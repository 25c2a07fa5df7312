/*
 * Lays a full-size video view under three overlays: a close countdown at top right, a volume
 * switch at bottom left and a hidden download tip at bottom right. play hands this object to the
 * video view as its VideoPlayCallback. Start and play events then start a ticker on the main
 * looper, and end, error, close and detach stop it. Each tick sends remaining seconds to the
 * countdown and elapsed seconds to the listener. The listener may be null at any time, and every
 * call to it is guarded.
 */
package com.veltatra.client.ads.internals.adviews.video;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import com.veltatra.client.ads.internals.utils.DisplayUtils;
import com.veltatra.client.ads.internals.utils.Logger;

/**
 * The video ad player: the video, the close countdown, the volume switch and the download tip.
 * Progress goes to the listener once a second in elapsed seconds, starting at 0.
 */
public class MediaPlayer extends RelativeLayout implements VideoPlayCallback {

    public interface VideoPlayerListener {
        void onPlayProgress(int progress);

        void onPlayEnd(int progress);

        void onPlayClose(int progress);

        void onError(String message);

        void onTouchPosition(int touchDownX, int touchDownY, int touchUpX, int touchUpY);
    }

    private final AbVideoView videoView;
    private final CloseView closeView;
    private final DownloadTipView tipView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private VideoPlayerListener listener;
    /**
     * Guards startTicker so the ticker is posted once even when onVideoStart and onVideoPlay both
     * arrive; stopTicker clears it.
     */
    private boolean ticking;

    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            // Position and duration are in milliseconds, and integer division floors them to
            // seconds: with a duration of 15000 and a position of 4300, the countdown shows 10 and
            // the listener gets 4.
            int pos = videoView.getCurrentPosition();
            closeView.setVideoLength((videoView.getDuration() - pos) / 1000);
            if (listener != null) {
                listener.onPlayProgress(pos / 1000);
            }
            // Reposts itself, so it keeps running until stopTicker removes the pending post.
            handler.postDelayed(this, 1000);
        }
    };

    public MediaPlayer(Context context) {
        super(context);
        int margin = DisplayUtils.dpToPx(context, 10.0F);
        videoView = new ExoPlayerView(context);
        // Added first, so every later child is drawn above the video.
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        closeView = new CloseView(context);
        closeView.setShowCloseButton(true);
        closeView.setOnCloseClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping first means no progress call follows the close; the position is read
                // before suspend, so the reported seconds match where playback stood.
                stopTicker();
                int secs = videoView.getCurrentPosition() / 1000;
                videoView.suspend();
                if (listener != null) {
                    listener.onPlayClose(secs);
                }
            }
        });
        LayoutParams closeParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        closeParams.addRule(ALIGN_PARENT_TOP);
        closeParams.addRule(ALIGN_PARENT_RIGHT);
        closeParams.setMargins(0, margin, margin, 0);
        addView(closeView, closeParams);

        LayoutParams volParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        volParams.addRule(ALIGN_PARENT_BOTTOM);
        volParams.addRule(ALIGN_PARENT_LEFT);
        volParams.setMargins(margin, 0, 0, margin);
        addView(new CtrlVolView(context), volParams);

        tipView = new DownloadTipView(context);
        tipView.setPadding(margin, 0, margin, 0);
        // Stays hidden until setDownloadViewText supplies text; nothing here hides it again.
        tipView.setVisibility(GONE);
        tipView.setDownloadListener(new DownloadTipView.TipClickListener() {
            @Override
            public void onTipClick(int downX, int downY, int upX, int upY) {
                if (listener != null) {
                    listener.onTouchPosition(downX, downY, upX, upY);
                }
            }
        });
        LayoutParams tipParams = new LayoutParams(LayoutParams.WRAP_CONTENT, DisplayUtils.dpToPx(context, 40.0F));
        tipParams.addRule(ALIGN_PARENT_BOTTOM);
        tipParams.addRule(ALIGN_PARENT_RIGHT);
        tipParams.setMargins(0, 0, margin, margin);
        addView(tipView, tipParams);
    }

    public void setVideoPlayerListener(VideoPlayerListener listener) {
        this.listener = listener;
    }

    public void setDownloadViewText(String text) {
        tipView.setText(text);
        tipView.setVisibility(VISIBLE);
    }

    /**
     * lookingBack is already applied by the caller; tag only names the slot in the log.
     */
    public void play(String url, String tag, boolean lookingBack) {
        Logger.debug("play " + tag + " " + url);
        // The callback is registered before the path is set and playback starts, so start events
        // from the video view already reach this object.
        videoView.setVideoPlayCallBack(this);
        videoView.setVideoPath(url);
        videoView.start();
    }

    public void onPause() {
        // The ticker stops before the pause, so no progress tick is sent for a paused video.
        stopTicker();
        videoView.pause();
    }

    public void onResume() {
        // Only the video view resumes here; the ticker starts again when the view calls
        // onVideoStart or onVideoPlay.
        videoView.resume();
    }

    @Override
    public void onVideoStart() {
        startTicker();
    }

    @Override
    public void onVideoPlay() {
        startTicker();
    }

    @Override
    public void onVideoEnd() {
        stopTicker();
        if (listener != null) {
            // Reports the full duration in whole seconds, not the last ticked position.
            listener.onPlayEnd(videoView.getDuration() / 1000);
        }
    }

    @Override
    public void onVideoError(String message) {
        stopTicker();
        if (listener != null) {
            listener.onError(message);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the main-looper reposts once the view leaves its window, then suspends the video.
        stopTicker();
        videoView.suspend();
    }

    private void startTicker() {
        if (!ticking) {
            ticking = true;
            handler.post(ticker);
        }
    }

    private void stopTicker() {
        ticking = false;
        // removeCallbacks drops a post still queued, so a tick already scheduled never runs after
        // this.
        handler.removeCallbacks(ticker);
    }
}
