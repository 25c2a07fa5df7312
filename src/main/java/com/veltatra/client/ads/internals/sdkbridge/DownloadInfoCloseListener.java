/*
 * Closes the download info page: clearing isDownloadInfoShown lets later onResume calls restart
 * the player, and the player, if still present, is resumed straight away.
 */
package com.veltatra.client.ads.internals.sdkbridge;

import android.view.View;

class DownloadInfoCloseListener implements View.OnClickListener {
    final VideoAdController adActivity;

    DownloadInfoCloseListener(VideoAdController adActivity) {
        this.adActivity = adActivity;
    }

    @Override
    public void onClick(View v) {
        this.adActivity.isDownloadInfoShown = false;
        this.adActivity.downloadInfoView.setVisibility(View.GONE);
        if(this.adActivity.mediaPlayer != null) {
            this.adActivity.mediaPlayer.onResume();
        }
    }
}
