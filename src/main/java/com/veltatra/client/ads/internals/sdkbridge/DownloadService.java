/*
 * Runs an app-download service through ServiceLifecycle callbacks on a given Context. Each start
 * command reads download extras into an AdTrackingInfo, fills it from a cached AdInfo or from a
 * parcelled AdData, and hands it to a DownloadTask on RequestExecutor. The tasks share the
 * downloadTasks list with two broadcast receivers, which pass download-complete and package add or
 * remove events to the AppDownloader objects in it. onCreate has to run before onStartCommand,
 * because the receivers and the list are created there. When the system download provider is
 * disabled, its settings screen opens instead of a download.
 */
package com.veltatra.client.ads.internals.sdkbridge;

import android.app.DownloadManager;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;

import com.veltatra.client.ads.internals.colors.AdConstants;
import com.veltatra.client.ads.internals.download.AppDownloader;
import com.veltatra.client.ads.internals.entity.AdData;
import com.veltatra.client.ads.internals.entity.AdInfo;
import com.veltatra.client.ads.internals.entity.AdTrackingInfo;
import com.veltatra.client.ads.internals.utils.Logger;
import com.veltatra.client.http.RequestExecutor;

import java.util.ArrayList;
import java.util.List;

/**
 * Downloads advertised apps; receivers are created in onCreate, registered in the first
 * onStartCommand and unregistered in onDestroy.
 */
public class DownloadService implements ServiceLifecycle {

    /**
     * This Context registers the receivers, opens settings and is handed to each new AppDownloader
     * by DownloadTask.
     */
    Context context;
    private DownloadCompleteReceiver completeReceiver;
    private PackageChangeReceiver packageReceiver;
    /**
     * Set on the first start command, so later commands do not register the receivers a second
     * time.
     */
    private boolean receiversRegistered;
    /**
     * Active downloaders. The list is created in onCreate and cleared and set to null in
     * onDestroy; DownloadTask appends to it and both receivers iterate it.
     */
    List<AppDownloader> downloadTasks;
    public DownloadService(Context context) {
        this.context = context;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // All clients have unbound with unbindService()
        return false;
    }

    @Override
    public void onRebind(Intent intent) {
        // A client is binding to the service with bindService(),
        // after onUnbind() has already been called
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        //注册监听器
        Logger.debug("DownloadService onStartCommand: register receiver");
        if (!receiversRegistered) {
            receiversRegistered = true;
            context.registerReceiver(completeReceiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_PACKAGE_ADDED);
            filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            filter.addDataScheme("package");
            context.registerReceiver(packageReceiver, filter);
        }

        //判断系统下载管理器是否被禁用
        PackageManager packageManager = context.getPackageManager();
        int state = PackageManager.COMPONENT_ENABLED_STATE_DEFAULT; // stays so when the provider is not installed: AppDownloader then uses its own downloader
        try { state = packageManager.getApplicationEnabledSetting("com.android.providers.downloads"); } catch (IllegalArgumentException notInstalled) { }

        // Only the three disabled states divert to settings; DEFAULT and ENABLED both go on to
        // download. Example: if the user disabled the provider, the state is DISABLED_USER, and
        // this command starts no download.
        if (state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER
                || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED) {
            openDownloadSettings();
        } else {
            // A missing extra reads as null and is stored as null in the tracking info.
            final String url = intent.getStringExtra("downloadUrl");
            final String packageName = intent.getStringExtra("downloadPackageName");
            final String adKey =intent.getStringExtra("downloadAdKey");
            final String clickId = intent.getStringExtra("click_id");
            final String appName = intent.getStringExtra("downloadAppName");

            final AdTrackingInfo dwInfo = new AdTrackingInfo();
            dwInfo.setAdKey(adKey);
            dwInfo.setDeepLink(url);
            dwInfo.setPackageName(packageName);
            dwInfo.setAppName(appName);
            // The click id is carried in the adTitle field of the tracking info.
            dwInfo.setAdTitle(clickId);

            // normal defaults to false, so an intent without it takes the cache-lookup path.
            final boolean normal = intent.getBooleanExtra("normal", false);
            if(normal){
                //通过bundle data获取广告数据
                downloadFromBundle(intent, dwInfo);
            }else {
                resolveAdAndDownload(intent, dwInfo);
            }
        }
        // START_REDELIVER_INTENT is the flag that asks Android to deliver the last intent again if
        // the service is killed, so this method can run again for the same request.
        return Service.START_REDELIVER_INTENT;
    }

    private void resolveAdAndDownload(Intent intent, AdTrackingInfo dwInfo) {
        final String adKey = intent.getStringExtra("downloadAdKey");
        // comeFrom defaults to 12 when the extra is absent; downloadFromBundle uses the same
        // default.
        final int comeFrom = intent.getIntExtra("comeFrom", 12);
        // When no cached ad matches the key, the download still starts, with only the fields read
        // from the intent.
        final AdInfo ad = AdCache.findClickVideoByKey(adKey);
        //处理广告
        if(ad != null){
            dwInfo.fillFromInfo(ad);
        }
        startDownload(dwInfo, adKey, comeFrom);
    }

    private void downloadFromBundle(Intent intent, AdTrackingInfo dwInfo) {
        Bundle bundle = intent.getBundleExtra(AdConstants.EXTRA_BUNDLE);

        final int comeFrom = intent.getIntExtra("comeFrom", 12);
        final String adKey = intent.getStringExtra("downloadAdKey");
        // Without the bundle, no download starts and nothing is logged.
        if (bundle != null) {
            // The class loader is set before getParcelable so the Bundle can find the AdData class
            // while unparcelling.
            bundle.setClassLoader(AdData.class.getClassLoader());
            final AdData ad = bundle.getParcelable("addata");
            dwInfo.fillFromData(ad);
            startDownload(dwInfo, adKey, comeFrom);
        }
    }

    private void startDownload(AdTrackingInfo dwInfo, String adKey, int comeFrom) {
        // RequestExecutor runs the task. The task decides whether an existing downloader takes the
        // ad or a new one is created.
        final DownloadTask task = new DownloadTask(this, adKey,dwInfo, comeFrom);
        RequestExecutor.execute(task);
    }

    @Override
    public void onCreate() {
        Logger.debug("DownloadService onCreate: new receiver");
        // The receivers and the list are created here rather than in the constructor, so both
        // onStartCommand and the receivers rely on onCreate having run.
        completeReceiver=new DownloadCompleteReceiver();
        packageReceiver = new PackageChangeReceiver();
        downloadTasks = new ArrayList<>();
    }

    @Override
    public void onDestroy() {
        Logger.debug("DownloadService onDestroy: unregister receiver");
        if (downloadTasks != null){
            try {
                // The clear is wrapped so that a failure there is only logged and teardown still
                // reaches the unregister calls.
                downloadTasks.clear();
            }catch (Throwable ec){
                Logger.e(ec.getMessage());
            }
            downloadTasks = null;
        }
        context.unregisterReceiver(completeReceiver);
        context.unregisterReceiver(packageReceiver);
    }

    /**
     * 系统下载管理器被禁用时，打开它的设置界面
     */
    private void openDownloadSettings() {
        try {
            Intent downloadIntent = new Intent(
                    Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            downloadIntent.setData(Uri.parse("package:com.android.providers.downloads"));
            // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a Context that
            // need not be an Activity.
            downloadIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(downloadIntent);
        } catch (ActivityNotFoundException e) {
            // 如果上面找不到Intent，则打开设置界面
            Intent settingsIntent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
            // This fallback is used when no activity handles the details screen, and it opens the
            // general application list instead.
            settingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(settingsIntent);
        }
    }

    /**
     * 该类用于接收下载完成的broadcast事件,当下载完成时，会通知该广播，用下载id来判断是那个下载事件
     */
    private class DownloadCompleteReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if( DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals( action ) ){
                try {
                    // A missing id reads as -1. The loop notifies every downloader whose id
                    // matches and does not stop at the first match.
                    final long downloadId = intent.getLongExtra(
                            DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                    // 在下载队列中查询
                    for (int i = 0; i < downloadTasks.size(); i++) {
                        AppDownloader appDownloader = downloadTasks.get(i);
                        if( appDownloader.downloadId ==downloadId ) {
                            appDownloader.onDownloadStatus(intent);
                        }
                    }
                } catch (Throwable e) {
                    Logger.error(String.format("handle action:%s error.",
                            action), e);
                }
            }
        }
    }


    /**
     * 该类用于接收应用安装和卸载的事件
     *
     */
    private class PackageChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if( Intent.ACTION_PACKAGE_ADDED.equals( action ) ){
                try {
                    // No filtering happens here; every downloader receives every package-added
                    // intent. A throw from one downloader ends the loop, and the rest are skipped.
                    for (int i = 0; i < downloadTasks.size(); i++){
                        downloadTasks.get(i).onPackageAdded(intent);
                    }
                } catch (Throwable e) {
                    Logger.error(String.format("handle ACTION_PACKAGE_ADDED:%s error.",
                            action), e);
                }

            }else if( Intent.ACTION_PACKAGE_REMOVED.equals( action ) ){
                try {
                    // Removal events reach every downloader in the same way. A throw part way
                    // through also skips the downloaders that remain.
                    for (int i = 0; i < downloadTasks.size(); i++){
                        downloadTasks.get(i).onPackageRemoved(intent);
                    }
                } catch (Throwable e) {
                    Logger.error(String.format("handle ACTION_DELETE:%s error.",
                            action), e);
                }
            }
        }
    }
}
