/*
 * Collects the tracking URLs for an event, either from the stored AdTrackingInfo by event code or
 * from one joined string, and sends one HttpRequest per URL through RequestExecutor. A shared
 * counter lets the callback fire on the last successful response.
 */
package com.veltatra.client.ads.internals.download;

import android.text.TextUtils;

import com.veltatra.client.ads.internals.entity.AdTrackingInfo;
import com.veltatra.client.ads.internals.utils.Logger;
import com.veltatra.client.ads.internals.utils.StringReplacer;
import com.veltatra.client.ads.internals.utils.collection.ListUtils;
import com.veltatra.client.http.HttpRequest;
import com.veltatra.client.http.RequestExecutor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Hits tracking URLs. The callback runs once, after every URL has answered 2xx; at once when there
 * is no URL.
 */
public class TrackManager {

    public interface TrackCallback {
        void onTracked();
    }

    /**
     * Shared by every trackApp call; while it is null, trackApp sends nothing and runs the
     * callback at once.
     */
    private AdTrackingInfo bean;

    public void setDownloadAppBean(AdTrackingInfo bean) {
        this.bean = bean;
    }

    public void trackApp(String adKey, int code, TrackCallback cb) {
        List<String> urls = null;
        if (bean != null) {
            // Codes 102009, 102010 and 102012 pick the start-download, start-install and active
            // URL lists; any other code yields none.
            urls = code == 102009 ? bean.getStartDownloadUrls() : code == 102010 ? bean.getStartInstallUrls()
                    : code == 102012 ? bean.getActiveUrls() : null;
        }
        List<String> list = new ArrayList<String>();
        if (urls != null) {
            for (String url : urls) {
                // When adTitle is set, StringReplacer swaps the ${CLICKID} pattern in each URL for
                // adTitle; otherwise the URL is sent as stored.
                list.add(TextUtils.isEmpty(bean.adTitle) ? url : StringReplacer.replace(url, "\\$\\{CLICKID\\}", bean.adTitle));
            }
        }
        Logger.debug(String.format("trackApp adKey:%s code:%s urls:%s", adKey, code, list.size()));
        track(list, cb);
    }

    public void trackUrl(String joinedUrls, TrackCallback cb) {
        // split treats the separator as a regular expression and drops trailing empty pieces; an
        // empty string gives no request and an immediate callback.
        track(TextUtils.isEmpty(joinedUrls) ? new ArrayList<String>() : Arrays.asList(joinedUrls.split(ListUtils.SEPARATOR)), cb);
    }

    private void track(List<String> urls, final TrackCallback cb) {
        if (urls.isEmpty()) {
            if (cb != null) cb.onTracked();
            return;
        }
        // Example: three URLs start the count at 3, and the third successful response brings it to
        // 0 and runs the callback. A failure only logs, so the count never reaches 0 after one.
        final AtomicInteger pending = new AtomicInteger(urls.size());
        for (final String url : urls) {
            RequestExecutor.executeRequest(new HttpRequest(url, 0), response -> {
                if (pending.decrementAndGet() == 0 && cb != null) cb.onTracked();
            }, e -> Logger.warn("track url failed:" + url + " " + (e == null ? "" : e.getMessage())));
        }
    }
}
