/*
 * Records where the landing WebView was last pressed and released into the controller's touch
 * fields, cut to whole pixels. LandingDownloadListener later sends these four values with its
 * click message.
 */
package com.veltatra.client.ads.internals.sdkbridge;

import android.view.MotionEvent;
import android.view.View;

class TouchPositionListener implements View.OnTouchListener {

    TouchPositionListener(VideoAdController adController) {
        this.adActivity=adController;
    }

    final VideoAdController adActivity;


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch(event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                this.adActivity.touchDownX = ((int)event.getX());
                this.adActivity.touchDownY = ((int)event.getY());
                break;
            }
            case MotionEvent.ACTION_UP: {
                this.adActivity.touchUpX = ((int)event.getX());
                this.adActivity.touchUpY = ((int)event.getY());
                break;
            }
            default:
                break;
        }

        // Returning false leaves the event unconsumed, so the WebView still scrolls and handles
        // its own clicks.
        return false;
    }
}
