/*
 * A Button whose background switches between a StateListDrawable built once at inflation and a
 * fixed color while disabled. Only the attribute constructors build that drawable. The
 * Context-only constructor leaves stateDrawable null, so re-enabling such a button keeps whatever
 * background it last had.
 */
package com.veltatra.client.ads.internals.adviews;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.Button;

public class CarouseButton extends Button {

    private int radius;
    private int strokeWidth = 2;
    private StateListDrawable stateDrawable;

    public CarouseButton(Context context) {
        super(context);
    }

    public CarouseButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBackground(context, attrs);
    }

    public CarouseButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initBackground(context, attrs);
    }

    private void initBackground(Context context, AttributeSet attrs) {
        // In layout preview no custom drawable is built and the default Button background stays.
        if (isInEditMode()) {
            return;
        }
        // A radius of 0 means square corners: setCornerRadius is skipped below, and setEnabled
        // falls back to a plain background color.
        radius = 0;
        strokeWidth = 2;
        stateDrawable = new StateListDrawable();
        // no pressed/normal drawables are configured, so only the plain bordered background is used
        if (0 != 0 && 0 != 0) {
            stateDrawable.addState(new int[]{android.R.attr.state_pressed}, null);
            stateDrawable.addState(new int[]{}, null);
            setBackgroundDrawable(stateDrawable);
        } else {
            GradientDrawable gd = new GradientDrawable();
            gd.setColor(Color.TRANSPARENT);
            if (radius != 0) {
                gd.setCornerRadius(radius);
            }
            // The stroke is strokeWidth pixels wide, 2 here.
            gd.setStroke(strokeWidth, Color.TRANSPARENT);
            stateDrawable.addState(new int[]{}, gd);
            setBackgroundDrawable(stateDrawable);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Enabling restores the saved state list. Disabling builds a fresh drawable on each call,
        // rounded with radius when it is non-zero.
        if (enabled) {
            if (stateDrawable != null) {
                setBackgroundDrawable(stateDrawable);
            }
        } else {
            if (radius != 0) {
                GradientDrawable disabledState = new GradientDrawable();
                disabledState.setColor(0x0EAEAEAF);
                disabledState.setCornerRadius(radius);
                setBackgroundDrawable(disabledState);
            } else {
                setBackgroundColor(0x0EAEAEAF);
            }
        }
        super.setEnabled(enabled);
    }
}
