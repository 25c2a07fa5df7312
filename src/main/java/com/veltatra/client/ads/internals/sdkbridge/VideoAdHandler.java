/*
 * Runs the video ad's numbered messages on the looper given to it, which VideoAdController sets to
 * the main looper, so views may be touched here. Codes cover landing shown (9), close (10), click
 * (11), download (12 and 14), look back (13), landing download (15), finish (100) and cloud game
 * launch (99); most cases read and write the controller's package-private fields directly.
 */
package com.veltatra.client.ads.internals.sdkbridge;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.gloud.pa.PA;

import com.veltatra.client.ads.internals.adviews.video.play.GameSdkPlayer;
import com.veltatra.client.ads.internals.entity.AdBounds;

class VideoAdHandler extends Handler {
    final VideoAdController adActivity;

    VideoAdHandler(VideoAdController adActivity,Looper looper) {
        super(looper);
        this.adActivity = adActivity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch(msg.what) {
            case 9: {
                // Landing page tracking is only sent on the first viewing, not after a look back.
                if(!this.adActivity.lookingBack) {
                    AdCache.reportProgressTracking(this.adActivity.adKey, 100, 0);
                }

                break;
            }
            case 10: {
                if(this.adActivity.adCallback != null) {
                    this.adActivity.adCallback.onActivityClosing(false);
                }
                // Close from the landing page: onActivityClosing gets false here, against true
                // after a download in case 12 and 14.
                AdCache.reportProgressTracking(this.adActivity.adKey, 2, 0);
                AdCache.clearCached(false, this.adActivity.adKey);
                this.adActivity.finishActivity();
                break;
            }
            case 15: {
                // landingReported keeps this to one onPlayEnded, and only for ads without video,
                // whose landing page is shown instead of playback.
                if(!this.adActivity.landingReported && !this.adActivity.videoAvailable && this.adActivity.adCallback != null) {
                    this.adActivity.landingReported = true;
                    this.adActivity.adCallback.onPlayEnded(false);
                }
                break;
            }
            case 12:
            case 14: {
                // Trace: a player click sets clickPending and posts 11 with come 14; 11 goes
                // through performClickDownload and, on network type 4, back here as 14, so the
                // activity stays open. A landing download posts come 12 with clickPending false,
                // so the activity finishes.
                this.adActivity.startDownloadWithPermission(msg.what);
                if(this.adActivity.adCallback != null) {
                    this.adActivity.adCallback.onDownloadClicked();
                }

                if(!this.adActivity.clickPending) {
                    if(this.adActivity.adCallback != null) {
                        this.adActivity.adCallback.onActivityClosing(true);
                    }
                    AdCache.clearCached(false, this.adActivity.adKey);
                    this.adActivity.finishActivity();
                }

                // Reset so the next message without a player click closes the activity again.
                this.adActivity.clickPending = false;
                break;
            }
            case 13: {
                // lookingBack must be set before playVideo so the replay skips first-view tracking
                // and its end or close returns to the landing page.
                this.adActivity.lookingBack = true;
                this.adActivity.landingView.hide();
                this.adActivity.createPlayerView();
                AdCache.reportProgressTracking(this.adActivity.adKey, 101052, 0);
                this.adActivity.playVideo();
                break;
            }
            case 11: {
                Bundle bundle = msg.getData();
                // AdBounds only carries the points here: left and top hold the press point, right
                // and bottom the release point.
                AdBounds clickPosition = new AdBounds();
                clickPosition.left = bundle.getInt("down_x");
                clickPosition.top = bundle.getInt("down_y");
                clickPosition.right = bundle.getInt("up_x");
                clickPosition.bottom = bundle.getInt("up_y");
                AdCache.reportClickTracking(this.adActivity.adKey, 0, clickPosition);
                int comeFrom = bundle.getInt("come");
                this.adActivity.performClickDownload(comeFrom);
                break;
            }
            case 100: {
                // Unlike 10, finishes without a tracking report or clearing the cached ad.
                this.adActivity.finishActivity();
                break;
            }
            case 99: {
                // Launches the cloud game player with the config passed in the message.
                Bundle bundle = msg.getData();
                PA.Config config = new PA.Config();
                config.traceLog = 1;
                // Missing keys read as 0 for ints and null for strings.
                int gameId = bundle.getInt("_GAME_ID");
                int gamemode = bundle.getInt("_GAME_ORI");
                config.appID = bundle.getString("_APP_ID");
                config.appKey = bundle.getString("_APP_KEY");
                config.thirdAppID = bundle.getString("_THIRD_APP_ID");
                config.thirdAppName = bundle.getString("_THIRD_APP_NAME");
                config.thirdAppPkgName = bundle.getString("_THIRD_APP_PKG_NAME");
                config.deviceID = bundle.getString("_DEVICE_ID");
                config.notifyURL = bundle.getString("_NOTIFY_URL");
                String adKey = bundle.getString("adKey");
                // Landscape is requested before the player is built; storing gameSdkPlayer lets
                // the controller forward onStop and onDestroy to it.
                this.adActivity.activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                this.adActivity.gameSdkPlayer = new GameSdkPlayer(this.adActivity.activity, gameId, config, gamemode, adKey);
                this.adActivity.gameSdkPlayer.onCreate();
                this.adActivity.gameSdkPlayer.setHandler(this.adActivity.mHandler);
                break;
            }
            default:
                break;
        }
    }
}
