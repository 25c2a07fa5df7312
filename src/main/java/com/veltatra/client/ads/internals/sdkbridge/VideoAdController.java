/*
 * Plays a cached video ad full screen inside a host Activity and handles what follows. onCreate
 * looks up the AdInfo for the intent's videoAdKey, builds the player view and a landing page view,
 * and starts playback; lifecycle calls are passed to the listener given to onCreate and to
 * whichever child views exist. Player callbacks and view listeners post numbered messages to
 * mHandler, where VideoAdHandler reports tracking, starts downloads and finishes the activity.
 * Flags such as lookingBack, clickPending and isMediaPlayerVisible are shared with that handler
 * and the listeners and decide which view or path each event takes.
 */
package com.veltatra.client.ads.internals.sdkbridge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.veltatra.client.ads.internals.SdkEnvironment;
import com.veltatra.client.ads.internals.adviews.video.DownloadInfoPageView;
import com.veltatra.client.ads.internals.adviews.video.LandingPageView;
import com.veltatra.client.ads.internals.adviews.video.MediaPlayer;
import com.veltatra.client.ads.internals.adviews.video.NetPromptView;
import com.veltatra.client.ads.internals.adviews.video.play.GameSdkPlayer;
import com.veltatra.client.ads.internals.entity.AdInfo;
import com.veltatra.client.ads.internals.update.LogReporter;
import com.veltatra.client.ads.internals.utils.DeviceIdUtils;
import com.veltatra.client.ads.internals.utils.DisplayUtils;
import com.veltatra.client.ads.internals.utils.Logger;
import com.veltatra.client.ads.internals.utils.NetworkUtils;
import com.veltatra.client.ads.internals.utils.PermissionUtils;
import com.veltatra.client.ads.internals.utils.ToastUtils;

public class VideoAdController implements MediaPlayer.VideoPlayerListener,ActivityLifecycle {
    String adKey;
    Activity activity;
    AdInfo adEntity;
    DownloadInfoPageView downloadInfoView;
    BridgeCallback adCallback;
    GameSdkPlayer gameSdkPlayer;
    Handler mHandler;
    LandingPageView landingView;
    Context mContext;
    MediaPlayer mediaPlayer;
    /**
     * Starts true and is replaced from the ad in onCreate; false sends playVideo straight to the
     * landing page and lets message 15 report onPlayEnded.
     */
    boolean videoAvailable;
    /**
     * Keeps message 15 to a single onPlayEnded callback.
     */
    boolean landingReported;
    /**
     * Set by message 13; from then on end, close and error return to the landing page instead of
     * finishing, and first-view tracking is skipped.
     */
    boolean lookingBack;
    /**
     * Makes onPlayStarted fire once per controller, replays included.
     */
    private boolean startReported;
    /**
     * True only between onTouchPosition and the handling of message 12 or 14; it keeps the
     * activity open after a click that came from the player.
     */
    boolean clickPending;
    /**
     * Chooses whether showNetPrompt attaches its prompt to the player or to the landing page.
     */
    boolean isMediaPlayerVisible;
    /**
     * Once set, later download attempts only show a toast.
     */
    private boolean isDownloading;
    /**
     * Keeps the 101000 start tracking to one report.
     */
    private boolean startTracked;
    /**
     * Last press and release points on the landing WebView, written by TouchPositionListener and
     * read by LandingDownloadListener; they stay 0 until the WebView is touched.
     */
    int touchDownX;
    int touchDownY;
    int touchUpX;
    int touchUpY;
    /**
     * While true, onResume leaves the player paused behind the download info page.
     */
    boolean isDownloadInfoShown;
    /**
     * Taken from getDeepLink and loaded into the landing page.
     */
    private String landingUrl;
    /**
     * Taken from getLandingPage and shown in the download info page.
     */
    private String downloadUrl;
    /**
     * Pixel sizes worked out from dp once in onCreate.
     */
    private int closeViewSize;
    private int promptWidth;
    private int promptHeight;
    /**
     * Read from the "AdSlotId" key of the bundle given to onCreate; when present, completion goes
     * through reportCompleteTracking instead of progress tracking.
     */
    private String adSlotId;
    /**
     * Set in onCreate; the other lifecycle methods except onActivityResult call it without a null
     * check, so onCreate has to run first.
     */
    private ActivityLifecycle lifecycleListener;
    private Bundle startParams;

    public VideoAdController(Activity activity,BridgeCallback adCallback) {
        this.videoAvailable = true;
        this.landingReported = false;
        this.lookingBack = false;
        this.startReported = false;
        this.clickPending = false;
        this.isMediaPlayerVisible = true;
        this.isDownloading = false;
        this.startTracked = false;
        this.touchDownX = 0;
        this.touchDownY = 0;
        this.touchUpX = 0;
        this.touchUpY = 0;
        this.isDownloadInfoShown = false;
        // Bound to the main looper, so messages posted from any thread are handled on the UI
        // thread.
        this.mHandler = new VideoAdHandler(this, Looper.getMainLooper());
        this.activity = activity;
        // The views below are built with the application context, not the activity.
        this.mContext = activity.getApplicationContext();
        this.adCallback = adCallback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState, ActivityLifecycle listener) {
        this.startParams = savedInstanceState;
        // The listener is called before any setup and must not be null; it gets null as its own
        // listener.
        listener.onCreate(savedInstanceState,null);

        if(savedInstanceState != null){
            this.adSlotId = savedInstanceState.getString("AdSlotId");
        }

        // finish only schedules teardown, so the setup below still runs.
        if(SdkEnvironment.getInstance().registered && this.activity != null) {
            this.activity.finish();
        }

        this.lifecycleListener = listener;
        // FEATURE_NO_TITLE has to be requested before any setContentView, which happens in
        // setupViews.
        this.activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        this.activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        // The close button and network prompt sizes are fixed in dp and turned into pixels here.
        this.closeViewSize = DisplayUtils.dpToPx(this.mContext, 33.0f);
        this.promptWidth = DisplayUtils.dpToPx(this.mContext, 320.0f);
        this.promptHeight = DisplayUtils.dpToPx(this.mContext, 165.0f);
        this.adKey = this.activity.getIntent().getStringExtra("videoAdKey");
        // Without a cached entry for adKey (e.g. after a process restart) nothing is set up.
        AdInfo ad = AdCache.findCachedByKey(this.adKey);
        if(ad != null && AdCache.cachedSize() != 0) {
            this.videoAvailable = ad.getVideoAvailable();
            this.landingUrl = ad.getDeepLink();
            this.downloadUrl = ad.getLandingPage();
            this.adEntity = AdCache.findCachedByKey(this.adKey);
            this.setupViews();

            // A failure while starting playback is sent through LogReporter instead of crashing
            // onCreate; setupViews sits outside this guard.
            try {
                this.playVideo();
            }catch (Exception e){
                new LogReporter().sendLog(e.getMessage());
            }
        }
    }

    @Override
    public void onDestroy() {
        // Child views are destroyed first, then the listener.
        if(this.landingView != null) {
            this.landingView.onDestroy();
        }
        if(this.downloadInfoView != null) {
            this.downloadInfoView.onDestroy();
        }
        if(this.gameSdkPlayer != null) {
            this.gameSdkPlayer.onDestroy();
        }

        lifecycleListener.onDestroy();
    }

    @Override
    public void onStart() {
        lifecycleListener.onStart();
    }

    @Override
    public void onStop() {
        lifecycleListener.onStop();

        if (this.gameSdkPlayer != null) {
            this.gameSdkPlayer.onStop();
        }
    }

    @Override
    public void onPause() {
        lifecycleListener.onPause();

        if(landingView != null) {
            this.landingView.onPause();
        }
        if(downloadInfoView != null) {
            this.downloadInfoView.onPause();
        }
        if(this.mediaPlayer != null) {
            this.mediaPlayer.onPause();
        }
    }

    @Override
    public void onResume() {
        this.lifecycleListener.onResume();

        if(landingView != null) {
            this.landingView.onResume();
        }
        if(this.downloadInfoView != null) {
            this.downloadInfoView.onResume();
        }
        // The player stays paused while the download info page is up; DownloadInfoCloseListener
        // resumes it when that page closes.
        if(this.mediaPlayer != null && !this.isDownloadInfoShown) {
            this.mediaPlayer.onResume();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        // Keys other than back go to the listener.
        switch (keyCode) {
            // The back key is consumed while the ad is showing.
            case KeyEvent.KEYCODE_BACK: {
                handled = true;
                break;
            }
            default: {
                handled = lifecycleListener.onKeyDown(keyCode, event);
            }
        }

        return handled;
    }

    @Override
    public void onBackPressed() {
        lifecycleListener.onBackPressed();
    }

    private void setupViews() {
        // The player view sets the content view now; the landing view is only built here and shown
        // later by showLandingView.
        this.createPlayerView();
        this.createLandingView();
    }

    /**
     * Does nothing unless getVideoWidth() is 3. With videoAvailable false it shows the landing
     * page instead of playing.
     */
    final void playVideo() {
        AdInfo ad = AdCache.findCachedByKey(this.adKey);
        if(ad.getVideoWidth() == 3) {
            if(!this.videoAvailable) {
                this.showLandingView();
            }
            else {
                String videoUrl = ad.getVideoUrl();
                Logger.debug("current play : " + videoUrl);
                if(this.mediaPlayer != null) {
                    this.mediaPlayer.play(videoUrl, "videoInStream", this.lookingBack);
                }
            }
        }
    }

    /**
     * Builds a new player each time it is called (also on look back) and replaces the whole
     * content view.
     */
    final void createPlayerView() {
        FrameLayout.LayoutParams playerParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ViewGroup.LayoutParams rootParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        FrameLayout rootLayout = new FrameLayout(this.mContext);
        rootLayout.setLayoutParams(rootParams);

        this.mediaPlayer = new MediaPlayer(this.mContext);
        this.mediaPlayer.setVideoPlayerListener(this);
        this.mediaPlayer.setLayoutParams(playerParams);
        this.isMediaPlayerVisible = true;
        // getPlayDuration is used as a click type: 2 and 1 give the button different labels, and
        // performClickDownload branches on the same two values.
        int clickType = this.adEntity.getPlayDuration();
        if (clickType == 2) {
            this.mediaPlayer.setDownloadViewText("立即下载 >");
        } else if (clickType == 1) {
            this.mediaPlayer.setDownloadViewText("详情点击 >");
        }

        rootLayout.addView(this.mediaPlayer);

        // The download info page exists only for click type 1, the only type for which
        // performClickDownload calls showDownloadInfo.
        if(clickType == 1) {
            this.downloadInfoView = new DownloadInfoPageView(this.mContext);
            this.downloadInfoView.setCloseViewSize(this.closeViewSize);
            this.downloadInfoView.setLayoutParams(playerParams);
            // showDownloadInfo makes the page visible.
            this.downloadInfoView.setVisibility(View.GONE);
            this.downloadInfoView.setCloseViewClickListener(new DownloadInfoCloseListener(this));
            rootLayout.addView(this.downloadInfoView);
        }

        this.activity.setContentView(rootLayout);
    }

    private  void createLandingView() {
        // Read from the cached entry for adKey rather than from the videoAvailable field.
        boolean videoAvailable = this.adEntity.getVideoAvailable();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.landingView = new LandingPageView(this.mContext, videoAvailable);
        // The landing page gets mHandler, so any messages it posts reach VideoAdHandler.
        this.landingView.setHandler(this.mHandler);
        this.landingView.setAdkey(this.adKey);
        this.landingView.setCloseViewSize(this.closeViewSize);
        this.landingView.setLandingViewUrl(this.landingUrl);
        this.landingView.setLayoutParams(params);
        this.landingView.setCloseViewClickListener(new LandingCloseListener(this));
        this.landingView.setLandingViewDownloadListener(new LandingDownloadListener(this));
        this.landingView.setLookBackViewClickListener(new LookBackClickListener(this));
        WebView landingWebView = this.landingView.getLandingView();
        // Without a WebView the touch fields stay 0, and landing downloads report a click at 0,0.
        if(landingWebView != null) {
            landingWebView.setOnTouchListener(new TouchPositionListener(this));
        }
    }

    private void checkNetworkThenDownload(int comeFrom) {
        // Three outcomes: no connection shows prompt type 1; a network type other than 4 shows
        // prompt type 2; type 4 posts comeFrom (12 or 14) straight to the handler, which starts
        // the download.
        if(!NetworkUtils.isConnected(this.mContext)) {
            this.showNetPrompt(1, "当前网络环境不佳，请稍后再试", comeFrom);
        }
        else if(NetworkUtils.getNetworkType(this.mContext) != 4) {
            this.showNetPrompt(2, "当前处于非wifi环境，确认下载？", comeFrom);
        }
        else {
            this.mHandler.sendEmptyMessage(comeFrom);
        }
    }

    private void showNetPrompt(int promptType, String promptText, int comeFrom) {
        NetPromptView promptView = new NetPromptView(this.mContext);
        promptView.setContent(promptText, "确定");
        promptView.setSize(this.promptWidth, this.promptHeight);
        promptView.setConfirmViewClickListener(new PromptRemoveListener(this, promptView, promptType, comeFrom));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(this.promptWidth, this.promptHeight);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        promptView.setLayoutParams(params);
        // On the player the prompt is added and the video paused behind it; on the landing page
        // nothing is paused.
        if(this.isMediaPlayerVisible) {
            if(this.mediaPlayer != null) {
                this.mediaPlayer.addView(promptView);
                this.mediaPlayer.onPause();
            }
        }
        else {
            this.landingView.addView(promptView);
        }
    }

    @Override
    public void onPlayProgress(int progress) {
        // A progress of 0 is taken as the start of playback.
        if(this.adCallback != null && progress == 0 && !this.startReported) {
            this.startReported = true;
            this.adCallback.onPlayStarted();
        }
        // First-view start tracking; unlike onPlayStarted it is skipped during a look back.
        if(!this.lookingBack && progress == 0 && !this.startTracked) {
                this.startTracked = true;
            AdCache.reportProgressTracking(this.adKey, 101000, progress);
        }
    }

    /**
     * Always moves to the landing page. Completion is tracked only on the first viewing, and with
     * a slot id it uses the complete-tracking report.
     */
    @Override
    public void onPlayEnd(int progress) {
        // showLandingView also posts message 9, which sends landing tracking unless looking back.
        this.showLandingView();
        if(this.adCallback != null) {
            if(this.lookingBack) {
                this.adCallback.onPlayEnded(true);
            }
            else {
                this.adCallback.onPlayEnded(false);
            }
        }

        if(!this.lookingBack) {
            if (TextUtils.isEmpty(this.adSlotId)) {
                AdCache.reportProgressTracking(this.adKey, 101002, progress);
            } else {
                AdCache.reportCompleteTracking(this.adKey, progress, this.adSlotId, DeviceIdUtils.getAndroidId(this.mContext));
            }
        }
    }

    private void showDownloadInfo() {
        // Needs downloadInfoView, which only exists for click type 1.
        this.isDownloadInfoShown = true;
        if(this.mediaPlayer != null) {
            this.mediaPlayer.onPause();
        }
        this.downloadInfoView.setUrl(this.downloadUrl);
        this.downloadInfoView.setVisibility(View.VISIBLE);
        // From here on network prompts go to the landing page view.
        this.isMediaPlayerVisible = false;
        this.downloadInfoView.hide();
        this.downloadInfoView.show();
    }

    private void showLandingView() {
        // Swaps the whole content view for the landing page.
        this.activity.setContentView(this.landingView);
        this.isMediaPlayerVisible = false;
        // Dropping the player makes later lifecycle calls and playVideo skip it until a look back
        // builds a new one.
        this.mediaPlayer = null;
        this.landingView.hide();
        this.landingView.show();
        this.mHandler.sendEmptyMessage(9);
    }


    @Override
    public void onPlayClose(int progress) {
        if(this.adCallback != null) {
            this.adCallback.onPlayClosed(progress);
        }
        // During a look back, closing returns to the landing page with no tracking.
        if(this.lookingBack) {
            this.showLandingView();
        }
        else {
            // First viewing: report close tracking 101009 with the progress, drop the cached ad,
            // then finish.
            AdCache.reportProgressTracking(this.adKey,101009,progress);
            AdCache.clearCached(false,this.adKey);
            this.finishActivity();
        }
    }

    final void finishActivity() {
        this.activity.finish();
        // Called right after finish so the exit uses a fade transition.
        this.activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void onError(String message) {
        if(this.adCallback != null) {
            this.adCallback.onError(message);
        }

        // Same paths as onPlayClose, except that no close tracking is reported.
        if(this.lookingBack) {
            this.showLandingView();
        }
        else {
            AdCache.clearCached(false,this.adKey);
            this.finishActivity();
        }
    }

    @Override
    public void onTouchPosition(int touchDownX, int touchDownY, int touchUpX, int touchUpY) {
        // Marks the click as coming from the player so message 12 or 14 later keeps the activity
        // open.
        this.clickPending = true;
        Message message = Message.obtain();
        message.what = 11;
        Bundle bundle = new Bundle();
        bundle.putInt("down_x",touchDownX);
        bundle.putInt("down_y", touchDownY);
        bundle.putInt("up_x", touchUpX);
        bundle.putInt("up_y", touchUpY);
        // The code that the download path later posts back to the handler as message 14.
        bundle.putInt("come", 14);
        message.setData(bundle);
        this.mHandler.sendMessage(message);
    }

    final void performClickDownload(int comeFrom) {
        // Does nothing on an empty cache; an ad with no landing page or package name is logged and
        // skipped before the click is recorded.
        if(AdCache.cachedSize() != 0) {
            AdInfo ad = AdCache.findCachedByKey(this.adKey);
            String landingPage = ad.getLandingPage();
            String packageName = ad.getPackageName();
            if(landingPage == null || packageName == null) {
                Logger.debug("performClickDownload ad url is null");
                return;
            }
            AdCache.addClickVideo(ad);
            int clickType = ad.getPlayDuration();
            // Click type 2 downloads after a network check, type 1 opens the download info page,
            // and other types stop after recording the click.
            if(clickType == 2) {
                this.checkNetworkThenDownload(comeFrom);
            }
            else if(clickType == 1) {
                this.showDownloadInfo();
            }
        }
    }

    final void startDownloadWithPermission(int comeFrom) {
        // Three cases: a download already started only shows a toast; a target SDK below Android
        // 6.0 (M) needs no runtime permission and starts at once; otherwise the storage permission
        // must already be granted.
        if(this.isDownloading) {
            ToastUtils.showToast(this.mContext, "正在下载");
        }
        else if(SdkEnvironment.getInstance().getTargetSdkVersion() < Build.VERSION_CODES.M) {
            this.isDownloading = true;
            AdCache.startDownloadService(this.mContext, this.adKey, comeFrom);
        }
        else if(PermissionUtils.getInstance().checkPermissions(this.activity, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"})) {
            this.isDownloading = true;
            AdCache.startDownloadService(this.mContext, this.adKey, comeFrom);
        }
        else {
            // Without the permission it only asks for it and does not start; nothing here retries
            // once it is granted.
            PermissionUtils.getInstance().requestPermissions(this.mContext, null, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"});
        }
    }
}
