/*
 * Builds the landing page layer: a full-size WebView, a close button in the top right and a replay
 * button in the top left, the replay button shown only when a video exists. The owner wires the
 * clicks, the download listener, the Handler and the ad key, then loads the page URL. Page script
 * calls back through the AdSdk bridge, which packs the game parameters and the ad key into message
 * 99 for that Handler. onResume, onPause and onDestroy follow the owner's lifecycle, running the
 * page's cssAnimation and cssAnimationHide functions and finally destroying the WebView.
 */
package com.veltatra.client.ads.internals.adviews.video;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veltatra.client.ads.internals.SdkEnvironment;
import com.veltatra.client.ads.internals.utils.DisplayUtils;
import com.veltatra.client.ads.internals.utils.Logger;
import com.veltatra.client.ads.internals.utils.ViewIds;

/**
 * The landing page shown after the video: a WebView, the close button and, when a video exists,
 * the replay button. The page starts the cloud game through window.AdSdk.startGame (message 99).
 */
public class LandingPageView extends RelativeLayout {

    /**
     * Nulled by onDestroy; onResume and onPause check for that, so calls after destruction do
     * nothing.
     */
    private WebView mLandingView;
    private final ImageView closeView;
    private final TextView lookBackView;
    /**
     * May stay null, in which case game start requests from the page are dropped.
     */
    private Handler handler;
    /**
     * Copied into every message 99 so the receiver knows which ad started the game; null until
     * setAdkey.
     */
    private String adKey;

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface", "AddJavascriptInterface"})
    public LandingPageView(Context context, boolean videoAvailable) {
        super(context);
        setBackgroundColor(Color.TRANSPARENT);
        mLandingView = new WebView(context);
        WebSettings settings = mLandingView.getSettings();
        // Script is needed both for the AdSdk bridge and for the javascript: calls in show and
        // hide.
        settings.setJavaScriptEnabled(true);
        settings.setLoadWithOverviewMode(true);
        // Overview mode with a wide viewport scales the page to the view's width.
        settings.setUseWideViewPort(true);
        settings.setDefaultTextEncodingName("UTF-8");
        // From Lollipop on, WebView blocks mixed content and third-party cookies by default. Both
        // are allowed again here so pages that mix http resources and cross-site cookies keep
        // working.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Logger.info("cookie hotfix android 5.0");
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            CookieManager.getInstance().setAcceptThirdPartyCookies(mLandingView, true);
        }
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing URLs
        // to another app.
        mLandingView.setWebViewClient(new WebViewClient());
        // Page script sees the bridge as window.AdSdk; only its @JavascriptInterface method is
        // callable.
        mLandingView.addJavascriptInterface(new GameBridge(), "AdSdk");
        mLandingView.setHorizontalScrollBarEnabled(false);
        mLandingView.setVerticalScrollBarEnabled(false);
        addView(mLandingView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // 33 dp sets the close button's side, the replay button's height, and the replay button's
        // side padding at a third of it.
        int size = DisplayUtils.dpToPx(context, 33.0F);
        closeView = new ImageView(context);
        closeView.setId(ViewIds.generateViewId());
        closeView.setBackgroundColor(Color.TRANSPARENT);
        closeView.setImageBitmap(SdkEnvironment.getInstance().closeBitmap);
        LayoutParams closeParams = new LayoutParams(size, size);
        closeParams.addRule(ALIGN_PARENT_TOP);
        closeParams.addRule(ALIGN_PARENT_RIGHT);
        // The margins are raw pixels (30 px), not dp.
        closeParams.setMargins(0, 30, 30, 0);
        addView(closeView, closeParams);

        lookBackView = new TextView(context);
        lookBackView.setText("重新播放");
        lookBackView.setTextColor(Color.WHITE);
        lookBackView.setTextSize(14);
        lookBackView.setGravity(Gravity.CENTER);
        lookBackView.setPadding(size / 3, 0, size / 3, 0);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.parseColor("#80000000"));
        background.setCornerRadius(DisplayUtils.dpToPx(context, 5.0F));
        lookBackView.setBackground(background);
        // GONE rather than INVISIBLE, so with no video the replay button takes no space and cannot
        // be clicked.
        lookBackView.setVisibility(videoAvailable ? VISIBLE : GONE);
        LayoutParams lookBackParams = new LayoutParams(LayoutParams.WRAP_CONTENT, size);
        lookBackParams.addRule(ALIGN_PARENT_TOP);
        lookBackParams.addRule(ALIGN_PARENT_LEFT);
        lookBackParams.setMargins(30, 30, 0, 0);
        addView(lookBackView, lookBackParams);
        // Focusable in touch mode so the layer can take focus once shown.
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    /** Called by the landing page's script, on a WebView thread. */
    final class GameBridge {
        @JavascriptInterface
        public void startGame(int gameId, int ori, String appId, String appKey, String thirdAppId, String thirdAppName,
                              String thirdAppPkgName, String deviceId, String notifyUrl) {
            // Message.obtain reuses a pooled message; its Bundle carries each argument under a
            // fixed key for the receiver.
            Message message = Message.obtain();
            message.what = 99;
            Bundle bundle = new Bundle();
            bundle.putInt("_GAME_ID", gameId);
            bundle.putInt("_GAME_ORI", ori);
            bundle.putString("_APP_ID", appId);
            bundle.putString("_APP_KEY", appKey);
            bundle.putString("_THIRD_APP_ID", thirdAppId);
            bundle.putString("_THIRD_APP_NAME", thirdAppName);
            bundle.putString("_THIRD_APP_PKG_NAME", thirdAppPkgName);
            bundle.putString("_DEVICE_ID", deviceId);
            bundle.putString("_NOTIFY_URL", notifyUrl);
            bundle.putString("adKey", adKey);
            message.setData(bundle);
            // Without a Handler the message is dropped.
            if (handler != null) {
                handler.sendMessage(message);
            }
        }
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setAdkey(String adKey) {
        this.adKey = adKey;
    }

    public void setCloseViewSize(int size) {
        // Reuses the params set in the constructor, so the RelativeLayout rules and margins stay
        // and only the size changes.
        ViewGroup.LayoutParams params = closeView.getLayoutParams();
        params.height = size;
        params.width = size;
        closeView.setLayoutParams(params);
    }

    public void setLandingViewUrl(String url) {
        mLandingView.loadUrl(url);
    }

    public void setCloseViewClickListener(View.OnClickListener listener) {
        closeView.setOnClickListener(listener);
    }

    public void setLandingViewDownloadListener(DownloadListener listener) {
        mLandingView.setDownloadListener(listener);
    }

    public void setLookBackViewClickListener(View.OnClickListener listener) {
        lookBackView.setOnClickListener(listener);
    }

    public WebView getLandingView() {
        return mLandingView;
    }

    public void show() {
        // Runs the page's own cssAnimation function through a javascript: URL; if the page defines
        // none, nothing visible happens.
        mLandingView.loadUrl("javascript:cssAnimation()");
    }

    public void hide() {
        mLandingView.loadUrl("javascript:cssAnimationHide()");
    }

    public void onResume() {
        if (mLandingView != null) {
            // Resumes the WebView paused in onPause, then runs the show animation.
            mLandingView.onResume();
            show();
        }
    }

    public void onPause() {
        if (mLandingView != null) {
            mLandingView.onPause();
            hide();
        }
    }

    public void onDestroy() {
        // The hide animation is requested before the WebView is torn down.
        hide();
        // removeAllViews detaches the WebView and both buttons from this layout; the parent check
        // below also covers a WebView that was moved elsewhere.
        removeAllViews();
        if (mLandingView != null) {
            ViewParent parent = mLandingView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(mLandingView);
            }
            // The cache, including disk files, and the history are cleared first, because destroy
            // must come last: the WebView cannot be used after it. The field is then nulled so
            // later lifecycle calls skip it.
            mLandingView.clearCache(true);
            mLandingView.clearHistory();
            mLandingView.destroy();
            mLandingView = null;
        }
    }
}
