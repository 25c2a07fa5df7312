/*
 * Abstract base class for video ad views: a RelativeLayout that declares the playback steps
 * (prepare, start, pause, resume, suspend), position and duration queries, and setting a path. It
 * also holds a public VideoPlayCallback that subclasses can use to report playback events, set
 * through setVideoPlayCallBack.
 */
package com.veltatra.client.ads.internals.adviews.video;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public abstract class AbVideoView extends RelativeLayout {

  public VideoPlayCallback playCallback;

  public AbVideoView(Context context) {
    super(context);
  }

  public AbVideoView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public AbVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }
  public abstract void prepare();

  public abstract void start();

  public abstract void pause();

  public abstract void resume();

  public abstract void suspend();

  public abstract int getCurrentPosition();

  public abstract int getDuration();

  public void setVideoPlayCallBack(VideoPlayCallback callback) {
    this.playCallback = callback;
  }

  public abstract void setVideoPath(String videoPath);

}
