/*
 * Starts a download for an ad, either through the service class registered in SdkEnvironment or by
 * calling InProcessDownloadService directly when none is registered. checkPermissionAndDownload
 * gates startDownloadService on the external storage write permission, and getInstance supplies
 * one lazily built shared instance.
 */
package com.veltatra.client.ads.internals.sdkbridge;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.veltatra.client.ads.internals.SdkEnvironment;
import com.veltatra.client.ads.internals.colors.AdConstants;
import com.veltatra.client.ads.internals.entity.AdDataParser;
import com.veltatra.client.ads.internals.proto.MobileAdProto530;
import com.veltatra.client.ads.internals.utils.PermissionUtils;

public class AdDownloadLauncher {
    private static AdDownloadLauncher instance;

    private AdDownloadLauncher() {

    }

    /**
     * The second null check inside the lock stops two threads that both saw null from each
     * building an instance.
     */
    public static AdDownloadLauncher getInstance() {
        if (instance == null) {
            synchronized (AdDownloadLauncher.class) {
                if (instance == null)
                    instance = new AdDownloadLauncher();
            }
        }
        return instance;
    }

    /**
     * Does nothing for a null ad. Without the permission it only requests it and returns, so the
     * caller has to call again once it is granted.
     */
    public void checkPermissionAndDownload(Context context, final String packageName, String url, final String downloadUrl, final MobileAdProto530.Ad ad, final String clickId) {
        if (ad != null) {
            if (PermissionUtils.getInstance().checkPermissions(context, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"})) {
                startDownloadService(context, packageName, url, downloadUrl, ad, clickId);
            } else {
                PermissionUtils.getInstance().requestPermissions(context, null, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"});
            }
        }
    }

    /**
     * Both branches put the same extras in the intent. Only the target differs: the service class
     * from SdkEnvironment, or InProcessDownloadService called directly with flags and startId of 0.
     */
    public void startDownloadService(Context context, final String packageName, String url, final String downloadUrl, final MobileAdProto530.Ad ad, final String clickId) {
        Intent intent;
        if (SdkEnvironment.getInstance().serviceClass != null) {
            intent = new Intent(context, SdkEnvironment.getInstance().serviceClass);
            Bundle bundle = new Bundle();
            // AdDataParser converts the protobuf ad into a parcelable that can travel in the
            // intent's bundle.
            bundle.putParcelable("addata", new AdDataParser(ad).toAdData());
            intent.putExtra(AdConstants.EXTRA_BUNDLE, bundle);
            intent.putExtra("normal", true);
            intent.putExtra("downloadUrl", downloadUrl);
            intent.putExtra("downloadPackageName", packageName);
            intent.putExtra("downloadAppName", packageName);
            intent.putExtra("downloadAdKey", ad.getAdKey());
            // comeFrom 12 is the same value the landing page download path carries in its click
            // messages.
            intent.putExtra("comeFrom", 12);
            intent.putExtra("click_id", clickId);
            // Unlike the in-process branch, this only queues the start; the service runs
            // onStartCommand later on the main thread.
            context.startService(intent);
        } else {
            intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putParcelable("addata", new AdDataParser(ad).toAdData());
            intent.putExtra(AdConstants.EXTRA_BUNDLE, bundle);
            intent.putExtra("normal", true);
            intent.putExtra("downloadUrl", downloadUrl);
            intent.putExtra("downloadPackageName", packageName);
            intent.putExtra("downloadAppName", packageName);
            intent.putExtra("downloadAdKey", ad.getAdKey());
            intent.putExtra("comeFrom", 12);
            intent.putExtra("click_id", clickId);
            // No service class registered: run the download service logic in-process.
            InProcessDownloadService.getInstance(context).onStartCommand(intent, 0, 0);
        }
    }
}
