/*
 * A rounded, filled text button that reports each tap together with where the finger went down and
 * came up. onTouch records the coordinates on ACTION_DOWN and ACTION_UP, and the onClick that
 * follows passes all four to the TipClickListener, if one is set.
 */
package com.veltatra.client.ads.internals.adviews.video;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.veltatra.client.ads.internals.utils.DisplayUtils;

public class DownloadTipView extends TextView implements View.OnClickListener,View.OnTouchListener{
    private TipClickListener downloadListener;
    /**
     * Pixel coordinates relative to this view from the latest down and up events; they keep their
     * old values until the next touch.
     */
    int downX;
    int downY;
    int upX;
    int upY;
    public DownloadTipView(Context context) {
       this(context,null);
    }

    public DownloadTipView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public DownloadTipView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnClickListener(this);
        setOnTouchListener(this);
        setGravity(Gravity.CENTER);
        setTextSize(18);
        setTextColor(Color.WHITE);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(Color.parseColor("#FFFD8822"));
        gradientDrawable.setCornerRadius(DisplayUtils.dpToPx(context, 5.0F));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setBackground(gradientDrawable);
        } else {
            setBackgroundDrawable(gradientDrawable);
        }
    }

    public void setDownloadListener(TipClickListener listener){
        downloadListener = listener;
    }

    /**
     * Gets the tap and its coordinates, e.g. (12, 30, 14, 31) for a press at (12, 30) released at
     * (14, 31).
     */
    public interface TipClickListener{
        void onTipClick(int downX, int downY, int upX, int upY);
    }

    @Override
    public void onClick(View v) {
        if(downloadListener != null){
            downloadListener.onTipClick(downX,downY,upX,upY);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning false lets the view's normal touch handling run and fire onClick after
        // ACTION_UP, so the up values are already set when onClick reads them; other actions such
        // as MOVE are ignored.
        switch (event.getAction()){
            case MotionEvent.ACTION_DOWN:
                downX = (int)event.getX();
                downY = (int)event.getY();
                break;
            case MotionEvent.ACTION_UP:
                upX = (int)event.getX();
                upY = (int)event.getY();
                break;
        }
        return false;
    }
}
