package com.veltatra.client.ads.internals.adviews;

import android.view.KeyEvent;
import android.view.View;

class ProgressBackKeyListener implements View.OnKeyListener {
    final CustomerWebView webView;

    ProgressBackKeyListener(CustomerWebView webView) {
        this.webView = webView;

    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (webView.canGoBack()) {
                    webView.goBack();
                    return true;
                } else {
                    return false;
                }
            }
        }
        return false;
    }
}
