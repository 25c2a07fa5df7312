/*
 * Routes every URL the info page's WebView is about to load through
 * DownloadInfoPageView.handleUrl, whose answer decides whether the WebView loads it itself.
 */
package com.veltatra.client.ads.internals.adviews.video;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Web URLs load in the info page; other schemes are opened as intents by the page.
 */
class InfoPageWebViewClient extends WebViewClient {
    final DownloadInfoPageView page;

    InfoPageWebViewClient(DownloadInfoPageView page) {
        this.page = page;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return page.handleUrl(url, false);
    }
}
