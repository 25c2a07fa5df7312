/*
 * An in-app WebView for ad pages; the private constructor turns on JavaScript, DOM storage,
 * caching and wide-viewport layout. The public constructor adds the Context used to launch
 * activities and a ProgressCallback that receives load progress and scroll offsets. Link clicks
 * pass from ViewClient into handleUrlIntent, which hands non-web schemes to other apps and loads
 * web ones in place. Downloads go to an ACTION_VIEW activity, and back presses walk the page
 * history.
 */
package com.veltatra.client.ads.internals.adviews;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.veltatra.client.ads.internals.callbacks.ProgressCallback;
import com.veltatra.client.ads.internals.utils.Logger;

import java.net.URISyntaxException;

@SuppressLint("SetJavaScriptEnabled")
public class CustomerWebView extends WebView {

    private Context mContext;
    private ProgressCallback webListener;

    /**
     * Runs before mContext and webListener are assigned, so nothing here may use them directly;
     * the clients read them only in later callbacks.
     */
    private CustomerWebView(Context context) {

        super(context);

        WebSettings setting = getSettings();
        // Mixed-content mode and third-party cookie control exist only from API 21, hence the
        // version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Logger.d("cookie hotfix android 5.0");
            setting.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setAcceptThirdPartyCookies(this, true);
        }

        setting.setJavaScriptEnabled(true);
        setting.setAllowFileAccess(true);
        setting.setBuiltInZoomControls(true);
        setting.setDomStorageEnabled(true);
        setting.setCacheMode(WebSettings.LOAD_DEFAULT);
        String cachePath = getContext().getCacheDir().getAbsolutePath();
        setting.setAppCacheEnabled(true);
        setting.setAppCachePath(cachePath);
        setting.setUseWideViewPort(true);
        setting.setLoadWithOverviewMode(true);
        setting.setDatabaseEnabled(true);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            setting.setDatabasePath(getContext().getFilesDir().getAbsolutePath() + "/databases/");
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
        setting.setJavaScriptCanOpenWindowsAutomatically(true);
        setWebChromeClient(new ChromeClient());
        setWebViewClient(new ViewClient());
        setDownloadListener(new DownloadHandler());
        setOnKeyListener(new BackKeyListener(this));
    }

    public CustomerWebView(Context context, ProgressCallback listener) {
        this(context);
        this.mContext = context;
        this.webListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        invalidate();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Forwards the new horizontal and vertical scroll offsets; for example, scrolling down 480
        // pixels from the top gives onRange(0, 480).
        if (webListener != null) {
            webListener.onRange(l, t);
        }
        super.onScrollChanged(l, t, oldl, oldt);
    }

    @Override
    public void destroy() {
        clearCache(true);
        clearHistory();
        if (null != webListener) {
            webListener = null;
        }
        super.destroy();
    }

    /**
     * Opens non-web schemes through an external activity; returns false for http, https and ftp urls.
     */
	private boolean handleUrlIntent(String urlToLoad, boolean handled) {
        // Example: a tel: url is parsed as an intent URI and started, returning true; a url
        // starting with https returns false so the caller loads it.
        if (!urlToLoad.startsWith("http") && !urlToLoad.startsWith("https") && !urlToLoad.startsWith("ftp")) {
            Intent intent;
            try {
                intent = Intent.parseUri(urlToLoad, Intent.URI_INTENT_SCHEME);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            } catch (URISyntaxException ex) {
                // An unparsable url returns the caller's handled value unchanged; ViewClient
                // passes true, so such a link is dropped without loading.
                return handled;
            }
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            // Clearing component and selector and adding the BROWSABLE category limits the launch
            // to activities that accept browsable links, rather than a component named inside the
            // url.
            intent.setComponent(null);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                intent.setSelector(null);
            }
            try {
                // If no app accepts the intent, handled keeps its incoming value.
                mContext.startActivity(intent);
                handled = true;
            } catch (ActivityNotFoundException e) {
            }
        } else {
            handled = false;
        }
        return handled;
    }

    public class ChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (webListener != null) {
                // Progress 100 is reported as onReset instead of onProgress, so the listener sees
                // values below 100 and then a reset.
                if (newProgress == 100) {
                    webListener.onReset();
                } else {
                    webListener.onProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin,
                                                       GeolocationPermissions.Callback callback) {
            // Geolocation requests are always denied, and the answer is not remembered for the
            // origin.
            callback.invoke(origin, false, false);
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }
    }

    public class ViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Always returns true, so the WebView never loads the url by itself: web urls are
            // loaded here through loadUrl, and other schemes go to handleUrlIntent.
            if (!handleUrlIntent(url, true))
                view.loadUrl(url);
            return true;
        }

    }

    public class DownloadHandler implements DownloadListener {

        @Override
        public void onDownloadStart(String url, String userAgent,
                                    String contentDisposition, String mimetype,
                                    long contentLength) {
            try {
                // Downloads open as an ACTION_VIEW intent on the url in a new task; if no app
                // matches, the error is only logged.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Logger.e("CustomerWebView", e);
            }

        }

    }
}
