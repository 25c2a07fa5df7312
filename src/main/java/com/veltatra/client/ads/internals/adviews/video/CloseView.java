/*
 * Builds a rounded, half-transparent black strip with two labels side by side: a square countdown
 * number on the left and a close label with separator and close icons on the right. Callers push
 * the remaining time through setVideoLength, read it back with getCurrentLength, show or hide the
 * close label with setShowCloseButton, and attach the close action with setOnCloseClickListener.
 * The countdown label's text is the only value the view keeps.
 */
package com.veltatra.client.ads.internals.adviews.video;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veltatra.client.ads.internals.SdkEnvironment;
import com.veltatra.client.ads.internals.utils.DisplayUtils;
import com.veltatra.client.ads.internals.utils.ViewIds;

public class CloseView extends LinearLayout {

    /**
     * Square countdown label whose text is what getCurrentLength parses, so it must hold a number.
     */
    private TextView countdownText;
    private TextView closeText;

    public CloseView(Context context) {
        super(context);
        setupViews(context);
    }

    public CloseView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setupViews(context);
    }


    private void setupViews(Context context) {
        setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // Shared 33dp row height: the countdown label is height by height, and the close label
        // gets the same height so both centre on one line.
        int height = DisplayUtils.dpToPx(getContext(), 33.0F);

        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(Color.parseColor("#80000000"));
        gradientDrawable.setCornerRadius(DisplayUtils.dpToPx(context, 5.0F));
        // setBackground exists only from API 16, so older devices fall back to
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setBackground(gradientDrawable);
        } else {
            setBackgroundDrawable(gradientDrawable);
        }
        setPadding(DisplayUtils.dpToPx(context, 8.0F), 0, DisplayUtils.dpToPx(context, 8.0F), 0);
        LayoutParams countdownParams = new LayoutParams(height, height);
        countdownText = new TextView(context);
        countdownText.setGravity(Gravity.CENTER);
        countdownText.setTextColor(Color.parseColor("#E65100"));
        countdownText.setId(ViewIds.generateViewId());
        countdownText.setTextSize(16);
        addView(countdownText, countdownParams);
        LayoutParams closeTextParams = new LayoutParams(LayoutParams.WRAP_CONTENT, height);
        closeText = new TextView(context);
        closeText.setTextColor(Color.parseColor("#FFFFFF"));
        closeText.setId(ViewIds.generateViewId());
        closeText.setGravity(Gravity.CENTER);
        closeText.setTextSize(16);
        closeText.setTextColor(Color.WHITE);
        closeText.setText("关闭广告");
        // The separator icon sits left of the text to divide it from the countdown, and the close
        // icon sits right of the text.
        closeText.setCompoundDrawablesWithIntrinsicBounds(SdkEnvironment.getInstance().getDrawableFromAssets(context, "afk_video_separator.png"), null, SdkEnvironment.getInstance().getDrawableFromAssets(context, "afk_ctrl_close.png"), null);
        closeText.setCompoundDrawablePadding(DisplayUtils.dpToPx(context, 8.0F));
        // This right margin is added on top of the container's own 8dp right padding.
        closeTextParams.setMargins(0, 0, DisplayUtils.dpToPx(context, 8.0F), 0);
        addView(closeText, closeTextParams);
    }

    /**
     * Negative input is clamped, so -2 is shown as 0 rather than with a minus sign.
     */
    public void setVideoLength(int length) {
        if (length < 0) {
            length = 0;
        }
        countdownText.setText(String.valueOf(length));
    }

    /**
     * Parses the label back to an int, so setVideoLength must have run first; an empty or
     * non-numeric label makes Integer.valueOf throw NumberFormatException.
     */
    public int getCurrentLength() {
        return Integer.valueOf(countdownText.getText().toString());
    }

    /**
     * @param show 是否显示关闭
     */
    public void setShowCloseButton(boolean show) {
        // The global closeShow flag wins: when it is false the label stays GONE whatever show is,
        // so show matters only when the flag is true.
        if (SdkEnvironment.getInstance().closeShow) {
            closeText.setVisibility(show ? VISIBLE : GONE);
        } else {
            closeText.setVisibility(GONE);
        }
    }


    /**
     * Only the close label gets the listener; taps on the countdown do not reach it.
     */
    public void setOnCloseClickListener(View.OnClickListener onCloseClickListener) {
        closeText.setOnClickListener(onCloseClickListener);
    }
}
