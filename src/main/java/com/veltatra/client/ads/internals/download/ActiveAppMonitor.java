/*
 * A process-wide singleton that writes a record's activation state through a lazily opened
 * DownloadDatabase. An empty act_url is marked 64 at once without any request. Otherwise, the
 * outcome of one HttpRequest decides between 64 and 128.
 */
package com.veltatra.client.ads.internals.download;

import android.content.Context;
import android.text.TextUtils;

import com.veltatra.client.http.HttpRequest;
import com.veltatra.client.http.RequestExecutor;

/**
 * Reports an installed app's activation by hitting its act_url: state 64 once it answered, 128
 * (retried on the next start) when it failed.
 */
public class ActiveAppMonitor {

    private static ActiveAppMonitor instance;
    /**
     * Created on first use from the first context passed in; later contexts are ignored.
     */
    private DownloadDatabase db;

    public static synchronized ActiveAppMonitor getInstance() {
        if (instance == null) {
            instance = new ActiveAppMonitor();
        }
        return instance;
    }

    public void startTracking(Context context, final DownloadRecord record) {
        final DownloadDatabase db = database(context);
        if (TextUtils.isEmpty(record.actUrl)) {
            db.updateState(record.id, 64L);
            return;
        }
        RequestExecutor.executeRequest(new HttpRequest(record.actUrl, 0),
                response -> db.updateState(record.id, 64L), e -> db.updateState(record.id, 128L));
    }

    private synchronized DownloadDatabase database(Context context) {
        if (db == null) {
            db = new DownloadDatabase(context);
        }
        return db;
    }
}
