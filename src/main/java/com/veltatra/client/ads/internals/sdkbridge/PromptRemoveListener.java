/*
 * Dismisses a network prompt view when it is tapped. If the media player is showing, the prompt is
 * removed from the player and playback resumes; otherwise it is removed from the landing view.
 * When action is 2, msg is also sent as an empty message to the controller's handler. Any other
 * action only removes the prompt.
 */
package com.veltatra.client.ads.internals.sdkbridge;

import android.view.View;

import com.veltatra.client.ads.internals.adviews.video.NetPromptView;

class PromptRemoveListener implements View.OnClickListener {
    PromptRemoveListener(VideoAdController controller, NetPromptView view, int action, int msg) {

        owner = controller;
        promptView = view;
        this.action = action;
        this.msg = msg;
    }

    @Override
    public void onClick(View v) {
        if (owner.isMediaPlayerVisible) {
            if (owner.mediaPlayer != null) {
                owner.mediaPlayer.removeView(promptView);
                owner.mediaPlayer.onResume();
            }
        } else {
            owner.landingView.removeView(promptView);
        }
        if (action == 2) {
            owner.mHandler.sendEmptyMessage(msg);
        }
    }

    final  VideoAdController owner;
    final NetPromptView promptView;
    final int action;
    final int msg;
}
