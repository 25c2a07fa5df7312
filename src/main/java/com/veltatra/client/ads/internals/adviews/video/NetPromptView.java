/*
 * Builds a rounded panel with a message pinned to the top and a confirm button centred at the
 * bottom, both in white 16 sp text. setContent fills both texts, setSize sets minimum dimensions,
 * and the owner supplies the confirm listener.
 */
package com.veltatra.client.ads.internals.adviews.video;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltatra.client.ads.internals.utils.DisplayUtils;

/**
 * A dark rounded panel with a message and one confirm button; the owner removes it.
 */
public class NetPromptView extends RelativeLayout {

    private final TextView messageView;
    private final TextView confirmView;

    public NetPromptView(Context context) {
        super(context);
        // One 20 dp value, in pixels, serves as the message margins, the button's side padding and
        // its bottom margin.
        int pad = DisplayUtils.dpToPx(context, 20.0F);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.parseColor("#CC000000"));
        background.setCornerRadius(DisplayUtils.dpToPx(context, 8.0F));
        setBackground(background);
        // A clickable view consumes the touches it receives, so taps on the panel do not reach
        // views underneath.
        setClickable(true);

        messageView = new TextView(context);
        messageView.setTextColor(Color.WHITE);
        messageView.setTextSize(16);
        messageView.setGravity(Gravity.CENTER);
        // Full width with wrap height, so long messages wrap between the 20 dp side margins.
        LayoutParams messageParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        messageParams.addRule(ALIGN_PARENT_TOP);
        messageParams.setMargins(pad, pad, pad, 0);
        addView(messageView, messageParams);

        confirmView = new TextView(context);
        confirmView.setTextColor(Color.WHITE);
        confirmView.setTextSize(16);
        confirmView.setGravity(Gravity.CENTER);
        confirmView.setPadding(pad, 0, pad, 0);
        GradientDrawable buttonBackground = new GradientDrawable();
        buttonBackground.setColor(Color.parseColor("#FFFD8822"));
        buttonBackground.setCornerRadius(DisplayUtils.dpToPx(context, 5.0F));
        confirmView.setBackground(buttonBackground);
        // The button is a fixed 40 dp tall and as wide as its text plus padding.
        LayoutParams confirmParams = new LayoutParams(LayoutParams.WRAP_CONTENT, DisplayUtils.dpToPx(context, 40.0F));
        confirmParams.addRule(ALIGN_PARENT_BOTTOM);
        confirmParams.addRule(CENTER_HORIZONTAL);
        confirmParams.bottomMargin = pad;
        addView(confirmView, confirmParams);
    }

    public void setContent(String message, String confirmText) {
        messageView.setText(message);
        confirmView.setText(confirmText);
    }

    public void setSize(int width, int height) {
        // Only minimums are set, so content can still make the panel larger than the given size.
        setMinimumWidth(width);
        setMinimumHeight(height);
    }

    public void setConfirmViewClickListener(View.OnClickListener listener) {
        confirmView.setOnClickListener(listener);
    }
}
