/*
 * Builds and drives a full-screen ad web page inside a host Activity, while an ActivityLifecycle
 * parent receives the lifecycle calls. onCreate first forwards to the parent, then lays out a
 * progress bar, a CustomerWebView and a close button, reads the URL and AdData from the launching
 * intent, and wires the close listener. That order is needed because loading the URL needs the web
 * view and the listener needs the button. WebProgressListener and CloseClickListener reach back
 * into the package-private fields. The back key steps through web history before it reaches the
 * parent.
 */
package com.veltatra.client.ads.internals.sdkbridge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.veltatra.client.ads.internals.SdkEnvironment;
import com.veltatra.client.ads.internals.adviews.CustomerWebView;
import com.veltatra.client.ads.internals.tracking.TrackingReporter;
import com.veltatra.client.ads.internals.callbacks.ProgressCallback;
import com.veltatra.client.ads.internals.colors.AdConstants;
import com.veltatra.client.ads.internals.entity.AdData;
import com.veltatra.client.ads.internals.utils.DeviceUtils;
import com.veltatra.client.ads.internals.utils.ViewIds;

public class WebAdActivity implements ActivityLifecycle {
    private String url;
    private Context context;
    /**
     * Package-private so that CloseClickListener can finish the Activity. The views themselves are
     * built with its application context.
     */
    Activity activity;
    private CustomerWebView webView;
    private AdData adData;
    ImageView closeButton;
    TrackingReporter trackingReporter;
    ProgressBar progressBar;
    /**
     * Set in onCreate. Every lifecycle method except onActivityResult forwards here, so each of
     * them depends on onCreate having run first.
     */
    private ActivityLifecycle delegate;

    public WebAdActivity(Activity activity) {
        this.activity = activity;
        this.context = activity.getApplicationContext();
    }

    @Override
    public void onCreate(Bundle savedInstanceState, ActivityLifecycle parent) {
        delegate = parent;
        parent.onCreate(savedInstanceState, null);

        // Order matters: readIntentExtras loads into the web view that initLayout creates, and
        // bindListeners needs the close button from initLayout.
        initLayout();
        readIntentExtras();
       bindListeners();

    }
    @Override
    public void onStart() {
        delegate.onStart();
    }

    @Override
    public void onStop() {
        delegate.onStop();
    }

    @Override
    public void onPause() {
        delegate.onPause();
    }

    @Override
    public void onResume() {
        delegate.onResume();
    }
    /**
     * Activity results stop here and are not passed to the parent.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onBackPressed() {
        delegate.onBackPressed();
    }

    /**
     * The field initialiser runs in the constructor, before initLayout. The listener exists when
     * the web view is built, and the bar and button it touches are assigned just after.
     */
    @SuppressWarnings("deprecation")
    ProgressCallback webListener = new WebProgressListener(this);

    @SuppressWarnings("deprecation")
    private void initLayout() {
        RelativeLayout layout = new RelativeLayout(context);
        progressBar = new ProgressBar(context, null,
                android.R.attr.progressBarStyleHorizontal);
        progressBar.setVisibility(View.GONE);

        // The id is needed so that the web view can be placed below the bar with
        // RelativeLayout.BELOW.
        progressBar.setId(ViewIds.generateViewId());
        // The bar is a fixed 30 pixels high and starts hidden; WebProgressListener shows it.
        RelativeLayout.LayoutParams progressParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, 30);

        progressBar.setLayoutParams(progressParams);
        layout.addView(progressBar);

        // 初始化webview
        webView = new CustomerWebView(context, webListener);
        RelativeLayout.LayoutParams webParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        webParams.topMargin = 5;
        webView.setLayoutParams(webParams);
        // The rule is added after setLayoutParams, but to the same params object, so it still
        // applies at layout time.
        webParams.addRule(RelativeLayout.BELOW, progressBar.getId());
        layout.addView(webView);

        // 初始化关闭按钮
        closeButton = new ImageView(context);
        closeButton.setId(ViewIds.generateViewId());
        closeButton.setBackgroundColor(Color.TRANSPARENT);
        closeButton.setImageBitmap(SdkEnvironment.getInstance().closeBitmap);
        // Example: a screen width of 1080 gives a 216 by 86 button, because 1080 * 8 / 100
        // truncates 86.4 to 86.
        int width = DeviceUtils.getScreenWidth(context);
        // 关闭按钮的宽为屏幕宽度的20%，高为屏幕宽度的8%
        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(
                width * 20 / 100, width * 8 / 100);
        // Margins of 30 pixels keep the button off the top-right corner. It is added after the web
        // view, so it draws on top of it.
        closeParams.setMargins(0, 30, 30, 0);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layout.addView(closeButton, closeParams);
        // 设置布局内容
        activity.setContentView(layout);
    }

    /**
     * 绑定监听器
     */
    private void bindListeners() {
        closeButton.setOnClickListener(new CloseClickListener(this));
    }

    /**
     * 从intent中获取信息,url等
     */
    private void readIntentExtras() {
        Intent intent = activity.getIntent();
        // With no intent or no bundle, no page loads and no TrackingReporter is built.
        if (intent != null) {
            Bundle bundle = intent.getBundleExtra(AdConstants.EXTRA_BUNDLE);
            if (bundle != null) {
                bundle.setClassLoader(AdData.class.getClassLoader());
                // 加载url
                url = bundle.getString(AdConstants.EXTRA_URL);
                // AdData is read from the intent's own extras, not from the bundle.
                adData = intent.getParcelableExtra(AdConstants.EXTRA_AD_DATA);
                webView.loadUrl(url);
                // Without ad data trackingReporter stays null, so closing reports nothing.
                if (adData != null) {
                    trackingReporter = new TrackingReporter.TrackingBuilder()
                            .setClickId("").setAdData(adData)
                            .build();
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key first walks the web history. Only when the page cannot go back does the key
        // reach the parent, and every other key goes straight to the parent.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (webView.canGoBack()) {
                webView.goBack();
                return true;
            }
        }
        return delegate.onKeyDown(keyCode, event);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onDestroy() {
        // The null check, together with the reset below, makes a repeated onDestroy skip the web
        // view teardown and only forward to the parent.
        if (webView != null) {
            webView.setVisibility(View.GONE);
            webListener = null;

            final ViewParent parent = webView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(webView);
            }
            webView.destroy();
            webView = null;
        }
        delegate.onDestroy();
    }

}
