/*
 * Shows a web page full-size in a WebView with a small close image pinned to the top-right corner.
 * setUrl loads the page, and onResume/onPause, or show/hide directly, resume or pause the WebView
 * and call page-defined JavaScript functions to animate it in or out. Page navigation callbacks go
 * to an InfoPageWebViewClient built with this view, and handleUrl, reachable from the package,
 * turns non-web links into intents for other apps. onDestroy tears the WebView down and nulls it,
 * after which only the null-checked methods still work.
 */
package com.veltatra.client.ads.internals.adviews.video;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.veltatra.client.ads.internals.SdkEnvironment;
import com.veltatra.client.ads.internals.utils.DisplayUtils;
import com.veltatra.client.ads.internals.utils.Logger;
import com.veltatra.client.ads.internals.utils.ViewIds;

import java.net.URISyntaxException;

public class DownloadInfoPageView extends RelativeLayout {

    private WebView webView;
    /**
     * Context used by startActivity in handleUrl; with the one-argument constructor it is the
     * application context.
     */
    private Context mContext;
    private ImageView closeView;

    public DownloadInfoPageView(Context context) {
        // Swaps in the application context, so mContext, the WebView and the close image are all
        // built from it rather than from the context passed in.
        this(context.getApplicationContext(), null);
    }

    public DownloadInfoPageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DownloadInfoPageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        initView(context);
    }

    @SuppressLint({"SetJavaScriptEnabled"})
    private void initView(Context context) {
        setBackgroundColor(Color.TRANSPARENT);
        webView = new WebView(context);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setDefaultTextEncodingName("UTF-8");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Logger.info("cookie hotfix android 5.0");
            // From API 21, lets https pages load http resources and accept third-party cookies for
            // this WebView; older versions skip both calls.
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Renders this layout with a software layer from API 11, the first level where
            // setLayerType exists.
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
        setupWebClient();
        RelativeLayout.LayoutParams webViewParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        addView(webView, webViewParams);
        closeView = new ImageView(context);
        closeView.setId(ViewIds.generateViewId());
        closeView.setBackgroundColor(Color.TRANSPARENT);
        closeView.setImageBitmap(SdkEnvironment.getInstance().closeBitmap);

        // The close image is 33dp square, but the 30 top and right margins below are raw pixels,
        // not dp.
        LayoutParams closeParams = new LayoutParams(DisplayUtils.dpToPx(context, 33.0F), DisplayUtils.dpToPx(context, 33.0F));
        closeParams.addRule(ALIGN_PARENT_TOP);
        closeParams.addRule(ALIGN_PARENT_RIGHT);
        closeParams.setMargins(0, 30, 30, 0);
        addView(closeView, closeParams);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    private void setupWebClient() {
        webView.setWebViewClient(new InfoPageWebViewClient(this));
    }

    public void setCloseViewClickListener(View.OnClickListener listener) {
        closeView.setOnClickListener(listener);
    }

    /**
     * Sets both sides to size in pixels and keeps the rules and margins from initView; it relies
     * on closeView already having layout params, which addView gave it.
     */
    public void setCloseViewSize(int size) {
        ViewGroup.LayoutParams params = closeView.getLayoutParams();
        params.height = size;
        params.width = size;
        closeView.setLayoutParams(params);
    }

    public void setUrl(String url) {
        webView.loadUrl(url);
    }

    public void onResume() {
        // WebView.onResume exists only from API 11, and the null check makes this do nothing after
        // onDestroy.
        if (webView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.onResume();
            show();
        }
    }


    public void show() {
        runShowAnimation();
    }


    private void runShowAnimation() {
        // Evaluates cssAnimation() in the loaded page, which has an effect only if the page
        // defines that function.
        webView.loadUrl("javascript:cssAnimation()");
    }

    public void onPause() {
        if (webView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Pauses the WebView first, then asks the page to run its hide animation.
            webView.onPause();
            hide();
        }
    }

    public void hide() {
        runHideAnimation();
    }

    private void runHideAnimation() {
        // Calls the page's cssAnimationHide() in the same way show calls cssAnimation().
        webView.loadUrl("javascript:cssAnimationHide()");
    }

    public void onDestroy() {
        hide();
        // removeAllViews already detaches both the WebView and the close image, so the parent
        // check below acts only if the WebView is attached somewhere else.
        removeAllViews();
        if (webView != null) {
            ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }
            // Clear and destroy, then null the field so onResume, onPause and a second onDestroy
            // skip the WebView.
            webView.clearCache(true);
            webView.clearHistory();
            webView.destroy();
            webView = null;
        }
    }

    /**
     * Opens non-web URLs as intents; web URLs are left to the WebView.
     */
    final boolean handleUrl(String url, boolean overrideUrlLoading) {
        boolean result = overrideUrlLoading;
        // The "http" test already covers "https", so any scheme starting with http or ftp is left
        // to the WebView.
        if (!url.startsWith("http")
                && !url.startsWith("https")
                && !url.startsWith("ftp")) {
            Intent intent;
            try {
                intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                // NEW_TASK is required to start an Activity from a non-Activity context such as
                // the application context.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } catch (URISyntaxException ignored) {
                return result;
            }
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            // Clearing the component and selector means the intent is resolved by its action and
            // data among browsable activities, not sent to a class named in the URI.
            intent.setComponent(null);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                intent.setSelector(null);
            }
            try {
                mContext.startActivity(intent);
                // Only a successful start reports true; an ActivityNotFoundException leaves result
                // at the fallback value.
                result = true;
            } catch (ActivityNotFoundException ignored) {
            }
        } else {
            result = false;
        }
        return result;
    }
}
