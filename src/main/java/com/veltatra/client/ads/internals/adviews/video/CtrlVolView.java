/*
 * Provides a mute toggle image for video playback that mutes by stepping the device's music stream
 * down to zero and unmutes by stepping it back up. A click, or a hardware volume key while muted,
 * calls toggleMute, which alternates between mute and restoreVolume, with savedVolume carrying the
 * level between them. The view takes focus on touch so it receives key events, and it restores the
 * volume when detached so the stream is not left at zero.
 */
package com.veltatra.client.ads.internals.adviews.video;

import android.content.Context;
import android.graphics.Color;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.veltatra.client.ads.internals.SdkEnvironment;

public class CtrlVolView extends ImageView implements View.OnClickListener, View.OnTouchListener {

    /**
     * True from mute until the next restoreVolume; onKeyDown, toggleMute and onDetachedFromWindow
     * all branch on it.
     */
    private boolean muted;
    /**
     * Number of volume steps mute removed, which restoreVolume adds back.
     */
    private int savedVolume;

    public CtrlVolView(Context context) {
        this(context, null);
    }

    public CtrlVolView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CtrlVolView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initState();
        setupView();
    }


    private void initState() {
        muted = false;
        savedVolume = 0;
    }

    private void setupView() {
        setBackgroundColor(Color.TRANSPARENT);
        setImageBitmap(SdkEnvironment.getInstance().getBitmapFromAssets(getContext(), "afk_ctrl_vol_resume.png"));
        setOnClickListener(this);
        setOnTouchListener(this);
        // Focus is needed for onKeyDown to see the volume keys; onTouch requests it on every
        // touch.
        setFocusableInTouchMode(true);
        setFocusable(true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                // volume has changed through hw keys
                if (muted) {
                    toggleMute();
                }
            // The volume cases fall through to here; every key, handled or not, reaches super.
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (muted) {
            restoreVolume(this.savedVolume, false);
        }
    }

    private void toggleMute() {
        if (muted) {
            restoreVolume(savedVolume, false);
        } else {
            mute();
        }
    }


    private void restoreVolume(int volumeToRestore, boolean showUi) {
        muted = false;
        setImageBitmap(SdkEnvironment.getInstance().getBitmapFromAssets(getContext(), "afk_ctrl_vol_resume.png"));
        AudioManager audioManager = (AudioManager) getContext().getApplicationContext().getSystemService(Context.AUDIO_SERVICE);

        savedVolume = volumeToRestore;

        // Raises by steps, not to an absolute level: with volumeToRestore 7 this makes seven
        // ADJUST_RAISE calls from the current level. Every shown caller passes showUi false, so no
        // system volume panel appears.
        for (int i = 0; i < volumeToRestore; i++) {
            if (showUi) {
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
            } else {
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, 0);
            }
        }
    }

    private void mute() {
        muted = true;
        setImageBitmap(SdkEnvironment.getInstance().getBitmapFromAssets(getContext(), "afk_ctrl_mute.png"));
        AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);

        // Read the level before lowering, e.g. 7, then issue that many ADJUST_LOWER steps to reach
        // 0.
        savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);

        for (int i = 0; i < savedVolume; i++) {
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, 0);
        }
    }

    @Override
    public void onClick(View view) {
        toggleMute();
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Returns false so the touch still goes on to produce the click that calls onClick.
        requestFocus();
        return false;
    }
}
