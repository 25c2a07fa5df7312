/*
 * Runs the download service's work inside the app process as a lazily created singleton; AdCache
 * uses it when no service class is registered. getInstance builds it with the application context
 * and calls onCreate, which makes the receivers and the task list shared with DownloadService. The
 * first onStartCommand registers the receivers. Each call then either opens the settings of the
 * system download manager when that component is disabled, or fills an AdTrackingInfo from the
 * intent plus a bundle or AdCache and queues a DownloadTask. The receivers pass download-complete
 * and package add or remove broadcasts to the AppDownloader objects in that list.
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
 * Singleton that does the work of a download service without being an Android Service itself. It
 * turns start intents into download tasks and forwards download-complete and package add/remove
 * broadcasts to the tracked Downloaders.
 */
public class InProcessDownloadService extends DownloadService {

    /**
     * The same list object as the inherited downloadTasks, set in onCreate. Both receivers walk
     * it, and onDestroy sets it to null.
     */
    List<AppDownloader> downloads;

    /**
     * Always the application context: it copies this.context after super has received the
     * application context.
     */
    Context appContext;

    private InProcessDownloadService(Context context){
        // Keeps only the application context, so the long-lived singleton does not hold on to the
        // caller's Activity.
        super(context.getApplicationContext()); appContext=this.context;
    }

    private static InProcessDownloadService instance;

    /**
     * Creation is lazy (again after onDestroy), and onCreate runs once here so the receivers and the
     * list exist before any onStartCommand call.
     */
    public static InProcessDownloadService getInstance(Context context){
        if (instance==null){
            instance=new InProcessDownloadService(context);
            instance.onCreate();
        }
        return instance;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported.
        return null;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning false tells Android not to call onRebind later.
        return false;
    }

    @Override
    public void onRebind(Intent intent) {

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The receivers are registered on the first start rather than in onCreate. They are
        // registered only once per instance, because nothing here resets the flag.
        if (!receiversRegistered) {
            receiversRegistered = true;
            Logger.debug("DownloadService onStartCommand: register receiver");
            // Registered on the application context, so they keep receiving until onDestroy
            // unregisters them, whichever caller started the download.
            appContext.registerReceiver(downloadCompleteReceiver, new IntentFilter(
                    DownloadManager.ACTION_DOWNLOAD_COMPLETE));
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_PACKAGE_ADDED);
            filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            // Package broadcasts carry a "package:" data URI, so without this scheme the filter would
            // match none of them.
            filter.addDataScheme("package");
            appContext.registerReceiver(packageChangeReceiver, filter);
        }

        // Only the disabled states stop the download; the default and enabled states both go on to
        // queue a task.
        PackageManager pm = appContext.getPackageManager();
        int state = PackageManager.COMPONENT_ENABLED_STATE_DEFAULT; // stays so when the provider is not installed: AppDownloader then uses its own downloader
        try { state = pm.getApplicationEnabledSetting("com.android.providers.downloads"); } catch (IllegalArgumentException notInstalled) { }

        // The system download manager is disabled: send the user to its settings instead.
        if (state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED
                || state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER) {
            // No download task is created for this intent in this branch.
            openAppSettings();
        } else {
            // Each absent extra is read as null and stored as it is; the ad lookup below may fill
            // more fields.
            String downloadUrl = intent.getStringExtra("downloadUrl");
            String downloadPackageName = intent.getStringExtra("downloadPackageName");
            String downloadAppName = intent.getStringExtra("downloadAppName");
            String downloadAdKey = intent.getStringExtra("downloadAdKey");
            // AdCache.startDownloadService never puts click_id, so on that path this is null.
            String clickId = intent.getStringExtra("click_id");

            AdTrackingInfo downloadContent=new AdTrackingInfo();
            downloadContent.setAdKey(downloadAdKey);
            // The deep link field receives downloadUrl, which AdCache fills from the ad's landing
            // page.
            downloadContent.setDeepLink(downloadUrl);
            downloadContent.setPackageName(downloadPackageName);
            downloadContent.setAppName(downloadAppName);
            // The click id is carried in the adTitle field.
            downloadContent.setAdTitle(clickId);


            // When "normal" is true, the ad comes from a parcelled AdData in the bundle. Otherwise
            // it is looked up in AdCache by its key.
            boolean fromBundle = intent.getBooleanExtra("normal", false);
            if (fromBundle) {
                loadTaskFromBundle(intent,downloadContent);
            } else {
                loadTaskFromKey(intent,downloadContent);
            }
        }
        // START_STICKY asks the system to restart the service after it is killed.
        return Service.START_STICKY;
    }

    private void loadTaskFromKey(Intent intent, AdTrackingInfo downloadContent) {
        String downloadAdKey = intent.getStringExtra("downloadAdKey");
        // If the caller sends no "comeFrom", it defaults to 12.
        int comeFrom = intent.getIntExtra("comeFrom", 12);

        // Looks in AdCache's clicked map only, never in the loaded map.
        AdInfo ad = AdCache.findClickVideoByKey(downloadAdKey);
        // On a cache miss, the download is still submitted using only the intent extras.
        if (ad != null) {
            downloadContent.fillFromInfo(ad);
        }

        submitDownload(downloadContent,downloadAdKey,comeFrom);
    }

    private void loadTaskFromBundle(Intent intent, AdTrackingInfo downloadContent) {


        Bundle bundle = intent.getBundleExtra(AdConstants.EXTRA_BUNDLE);
        int comeFrom = intent.getIntExtra("comeFrom", 12);


        String downloadAdKey = intent.getStringExtra("downloadAdKey");
        // Without a bundle, nothing is submitted.
        if (bundle != null) {
            // The bundle needs the SDK's class loader to unmarshal AdData; the default loader may
            // not find that class.
            bundle.setClassLoader(AdData.class.getClassLoader());
            // The parcelable's key is "addata", separate from AdConstants.EXTRA_BUNDLE, which
            // names the bundle itself. A missing entry passes null to fillFromData.
            AdData adData = bundle.getParcelable("addata");
            downloadContent.fillFromData(adData);
            submitDownload(downloadContent,downloadAdKey,comeFrom);
        }
    }
    /**
     * Both load paths end here, and each DownloadTask receives this instance along with the key,
     * content and comeFrom.
     */
    private void submitDownload(AdTrackingInfo downloadContent,String downloadAdKey,int comeFrom){
        // The download runs on RequestExecutor instead of the calling thread.
        RequestExecutor.execute(new DownloadTask(this,downloadAdKey,downloadContent,comeFrom));

    }


    /**
     * Created in onCreate, registered on the first onStartCommand and unregistered in onDestroy.
     */
    private DownloadCompleteReceiver downloadCompleteReceiver;
    private PackageChangeReceiver packageChangeReceiver;
    /**
     * Set once the receivers are registered, so repeated start commands do not register them
     * twice.
     */
    private boolean receiversRegistered;

    @Override
    public void onCreate() {
        Logger.debug("DownloadService onCreate: new receiver");
        downloadCompleteReceiver = new DownloadCompleteReceiver();
        packageChangeReceiver = new PackageChangeReceiver();
        // The inherited downloadTasks field and downloads both point to one new list, so either
        // name reaches the same Downloaders.
        downloadTasks = downloads = new ArrayList<AppDownloader>();
    }

    @Override
    public void onDestroy() {
        Logger.debug("DownloadService onDestroy: unregister receiver");
        // Clearing drops every tracked Downloader; a Throwable here is only logged, so the rest of
        // the teardown still runs.
        if (downloads != null){
            try {
                downloads.clear();
            }catch (Throwable e){
                Logger.e(e.getMessage());
            }
            downloads = null;
        }
        // Releasing the singleton lets getInstance build a fresh object next time, with its own
        // receivers and list.
        instance = null;
        appContext.unregisterReceiver(downloadCompleteReceiver);
        appContext.unregisterReceiver(packageChangeReceiver);
    }

    private void openAppSettings() {
        try {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // Targets the details screen of the same system download provider whose enabled state
            // onStartCommand checked.
            intent.setData(Uri.parse("package:com.android.providers.downloads"));
            // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            appContext.startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            // If the details screen for the package cannot be opened, this falls back to the
            // general application list.
            Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            appContext.startActivity(intent);
        }
    }
    private class DownloadCompleteReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The check keeps any other action away from the Downloaders.
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {

                try {

                    // If the id extra is missing, this uses -1, which matches only a Downloader
                    // whose downloadId is -1.
                    long completeDownloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                    // Every Downloader whose id matches is told, not just the first, and each
                    // receives the whole broadcast intent.
                    for (int i = 0; i < downloads.size(); i++) {
                        AppDownloader downloader = downloads.get(i);
                        if (downloader.downloadId == completeDownloadId) {
                            downloader.onDownloadStatus(intent);
                        }
                    }
                } catch (Throwable e) {
                    // Errors are logged and not rethrown, so a failing Downloader does not crash
                    // the receiver.
                    Logger.error(String.format("handle action:%s error.", action), e);
                }
            }
        }
    }


    private class PackageChangeReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
                try {
                    // Each add event goes to every Downloader, with no filtering by package here.
                    for (int i = 0; i < downloads.size(); i++) {
                        AppDownloader downloader = downloads.get(i);
                        downloader.onPackageAdded(intent);
                    }
                } catch (Throwable e) {
                    Logger.error(String.format("handle ACTION_PACKAGE_ADDED:%s error.", action), e);
                }
            } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
                try {
                    // Like package additions, each removal goes to every Downloader without
                    // filtering.
                    for (int i = 0; i < downloads.size(); i++) {
                        AppDownloader downloader = downloads.get(i);
                        downloader.onPackageRemoved(intent);
                    }
                } catch (Throwable e) {
                    Logger.error(String.format("handle ACTION_DELETE:%s error.", action), e);
                }
            }
        }
    }
}
