/*
 * Drives an app-install ad from click to install and removal: handleAd chooses to open, install or
 * download from the device and disk state, downloads go through the system DownloadManager or
 * CustomDownloadManager, and each step is stored in DownloadDatabase as a numeric state.
 * Completion broadcasts, package added and removed intents, and tracking callbacks then move those
 * rows forward, with TrackManager firing the ad's URL lists and calling the mark methods once a
 * list is tracked. setAdInfo must run before any per-ad method because adInfo and apkFile are read
 * everywhere, and onCreate schedules startup cleanup and recovery on RequestExecutor.
 */
package com.veltatra.client.ads.internals.download;

import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.veltatra.client.ads.internals.SdkEnvironment;
import com.veltatra.client.ads.internals.download.manager.CustomDownloadListener;
import com.veltatra.client.ads.internals.download.manager.CustomDownloadManager;
import com.veltatra.client.ads.internals.download.manager.GlobleNetMonitor;
import com.veltatra.client.ads.internals.entity.AdTrackingInfo;
import com.veltatra.client.ads.internals.utils.Closer;
import com.veltatra.client.ads.internals.utils.DeviceUtils;
import com.veltatra.client.ads.internals.utils.HashUtils;
import com.veltatra.client.ads.internals.utils.LongUtils;
import com.veltatra.client.ads.internals.utils.Logger;
import com.veltatra.client.ads.internals.utils.StringReplacer;
import com.veltatra.client.ads.internals.utils.ToastUtils;
import com.veltatra.client.ads.internals.utils.collection.ListUtils;
import com.veltatra.client.http.RequestExecutor;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class AppDownloader {
    private Context context;
    private DownloadDatabase db;
    public AdTrackingInfo adInfo;
    /**
     * Target file for the current ad: set by setAdInfo from downloadDir and apkFileName, then
     * replaced by the actual written location in onDownloadStatus and
     * NotifyingListener.onComplete.
     */
    private File apkFile;
    /**
     * DownloadManager id, or the deep link's hashCode when CustomDownloadManager is used; stored
     * as systemDownloadId so completion reports can find the row again.
     */
    public long downloadId;
    private File downloadDir;
    private String adKey;
    private TrackManager trackManager;
    private ActiveAppMonitor tracker;
    /**
     * Derived once, from the first ad's deep link; later setAdInfo calls keep this same name.
     */
    private String apkFileName;
    /**
     * Chosen in checkDownloadCapability; every readiness, download and status path branches on it.
     */
    private boolean useSystemDownloader = true;// 设备不能暂停和暂停恢复就不用FDM
    /**
     * Set when isApkReady rejects the file on disk; enqueueDownload then deletes that file before
     * downloading again.
     */
    private boolean apkInvalid;

    public AppDownloader(Context applicationContext) {
        // context is assigned before checkDownloadCapability because that check passes it to
        // DeviceUtils.
        this.context = applicationContext.getApplicationContext();

        this.checkDownloadCapability();

        SdkEnvironment env = SdkEnvironment.getInstance();

        this.downloadDir = new File(env.downloadDir);
        this.db = new DownloadDatabase(applicationContext);
        this.trackManager = new TrackManager();
        this.tracker = ActiveAppMonitor.getInstance();

    }

    /**
     * Any package the PackageManager can describe counts as installed; only NameNotFoundException
     * yields false, other exceptions propagate.
     */
    public static boolean isPackageInstalled(PackageManager manager, String packageName) {
        boolean result = true;
        try {
            manager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
        } catch (PackageManager.NameNotFoundException ex) {
            result = false;
        }
        return result;
    }

    /**
     * Entry point for a click: setAdInfo must come first since resolveAction and every action read
     * adInfo and apkFile. Exceptions from setAdInfo or launchApp reach the caller.
     */
    public void handleAd(AdTrackingInfo adInfo, int actionType) throws Exception {
        this.setAdInfo(adInfo);
        this.adKey = adInfo.getAdKey();

        DownloadAction action = this.resolveAction();

        switch (action) {
            case Open:
                launchApp();
                break;
            case Install:
                installApk();
                break;
            case Download:
                startDownloadIfIdle(actionType);
                break;
        }
    }

    /**
     * Checks in priority order: an installed package wins over a ready APK, which wins over
     * downloading; isApkReady may set apkInvalid as a side effect.
     */
    public DownloadAction resolveAction() {
        if (this.isAppInstalled())
            return DownloadAction.Open;
        else if (this.isApkReady())
            return DownloadAction.Install;
        else
            return DownloadAction.Download;
    }

    private boolean isAppInstalled() {
        // An ad without a package name is never treated as installed, so it falls through to the
        // APK and download checks.
        return TextUtils.isEmpty(this.adInfo.getPackageName()) ? false : isPackageInstalled(context.getPackageManager(), adInfo.getPackageName());
    }

    /**
     * A file on disk counts as ready only if no download of it is still in progress and its
     * archive parses with an empty or matching package name.
     */
    private boolean isApkReady() {
        if (!this.apkFile.exists()) return false;
        if (this.useSystemDownloader) {//如果apk文件存在,校验 packageInfo否和资源id一致
            // Searched by package name when one is given, else by download URL; only the first
            // matching row is checked, and DownloadManager is queried with that row's id.
            List<DownloadRecord> dbItems = !TextUtils.isEmpty(adInfo.getPackageName()) ?
                    db.findByPkg(adInfo.getPackageName())
                    :
                    db.findByDownloadUrl(adInfo.getDeepLink());
            if (dbItems.size() > 0) {
                boolean downloading = false;
                DownloadRecord dbRecord = dbItems.get(0);
                DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                Cursor c = dm.query(new DownloadManager.Query().setFilterById(dbRecord.id));
                try {
                    // If DownloadManager has no entry for the id, nothing marks it as downloading
                    // and the archive check below decides.
                    if (c.moveToFirst()) {
                        int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                        // Every status other than successful, failed included, is treated as still
                        // downloading, so the file is not installed.
                        if (status != DownloadManager.STATUS_SUCCESSFUL) {
                            downloading = true;
                            Logger.debug("systemDonwload is downing this pkg");
                        }
                    }
                } finally {
                    Closer.closeQuietly(c);
                }
                if (downloading) {
                    return false;
                }
            }
        } else {
            CustomDownloadManager downloader = CustomDownloadManager.getInstance(context);
            // A complete download falls through to the archive check; one that is known but
            // unfinished means the file is partial.
            if (downloader.isComplete(adInfo.getDeepLink())) {
                Logger.debug("FDManager is downed this apk");
            } else if (downloader.isDownloaded(adInfo.getDeepLink())) {
                Logger.debug("FDManager is downing this pkg");
                return false;
            }
        }
        // getPackageArchiveInfo returns null for an unreadable or truncated archive, which ends in
        // the invalid branch below.
        PackageInfo packageInfo = context.getPackageManager().getPackageArchiveInfo(apkFile.toString(), PackageManager.GET_ACTIVITIES);
        if (packageInfo != null) {//如果packageInfo不为空，校验包名是否一致
            if (TextUtils.isEmpty(packageInfo.packageName)) {//包名为空
                return true;
            } else if (packageInfo.packageName.equals(adInfo.getPackageName())) {//校验成功
                return true;
            }
        }
        Logger.error("bad apk file:" + apkFile.toString());
        // Makes the next enqueueDownload delete this file first.
        apkInvalid = true;
        return false;
    }

    private void launchApp() throws Exception {
        PackageManager pm = context.getPackageManager();
        // getLaunchIntentForPackage returns null for a package without a launcher activity, and
        // that becomes an exception for handleAd's caller.
        Intent intent = pm.getLaunchIntentForPackage(adInfo.getPackageName());
        if (intent == null) {
            throw new Exception("no intent,unable launch app:" + adInfo.getPackageName());
        }
        // Required because startActivity is called on the application context rather than on an
        // activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The launch is reported before the activity starts, with no callback, so no database row
        // changes.
        this.trackManager.trackApp(adInfo.getAdKey(), 102010, null);
        this.context.startActivity(intent);

    }

    /**
     * Each call inserts a fresh row with state 512, so repeated installs of one ad leave several
     * rows; the row moves to 8 only after the start-install URLs are tracked.
     */
    private void installApk() {
        DownloadRecord record = new DownloadRecord();
        record.state = 512L;
        this.fillRecord(record);
        // The generated row id is kept on the record so InstallStartedCallback can update that row
        // later.
        record.id = this.db.insert(record);
        this.startInstallIntent();
        this.trackManager.trackUrl(record.startInstallUrls, InstallStartedCallback.create(this, record));
    }

    final void markInstallStarted(DownloadRecord record) {
        db.updateState(record.id, 8L);
    }

    /**
     * Copies the ad's URL lists into joined record strings; a null or empty list leaves its field
     * untouched. With a non-empty adTitle, each string and actUrl then go through StringReplacer
     * with the pattern for the literal ${CLICKID} token and adTitle.
     */
    private void fillRecord(DownloadRecord record) {
        record.packageName = adInfo.getPackageName();
        record.actUrl = adInfo.getPrimaryUrl();
        List<String> installUrls = adInfo.getInstallUrls();
        List<String> uninstallUrls = adInfo.getUninstallUrls();
        List<String> downloadUrls = adInfo.getDownloadUrls();
        List<String> startInstallUrls = adInfo.getStartInstallUrls();
        if (installUrls != null && installUrls.size() > 0) {
            record.installUrls = ListUtils.join(installUrls);
        }
        if (uninstallUrls != null && uninstallUrls.size() > 0) {
            record.uninstallUrls = ListUtils.join(uninstallUrls);
        }
        if (downloadUrls != null && downloadUrls.size() > 0) {
            record.downloadUrls = ListUtils.join(downloadUrls);
        }
        if (startInstallUrls != null && startInstallUrls.size() > 0) {
            record.startInstallUrls = ListUtils.join(startInstallUrls);
        }
        if (!TextUtils.isEmpty(adInfo.adTitle)) {
            record.installUrls = StringReplacer.replace(record.installUrls, "\\$\\{CLICKID\\}", adInfo.adTitle);
            record.uninstallUrls = StringReplacer.replace(record.uninstallUrls, "\\$\\{CLICKID\\}", adInfo.adTitle);
            record.downloadUrls = StringReplacer.replace(record.downloadUrls, "\\$\\{CLICKID\\}", adInfo.adTitle);
            record.startInstallUrls = StringReplacer.replace(record.startInstallUrls, "\\$\\{CLICKID\\}", adInfo.adTitle);
            record.actUrl = StringReplacer.replace(record.actUrl, "\\$\\{CLICKID\\}", adInfo.adTitle);
        }

        // downloadUrl holds the deep link, which is what findByDownloadUrl searches in isApkReady.
        record.adKey = adKey;
        record.apkName = adInfo.getPackageName();
        record.downloadUrl = adInfo.getDeepLink();
    }

    /**
     * Opens the system package installer for apkFile as a new task; installing still needs the
     * user's confirmation.
     */
    private void startInstallIntent() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Both the app's target SDK and the device must be at least N to take this path; there a
        // file URI passed to another app throws, so a FileProvider URI with authority package name
        // plus .fileprovider is used.
        if (SdkEnvironment.getInstance().getTargetSdkVersion() >= Build.VERSION_CODES.N && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                Uri uriForFile = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", apkFile);
                // Grants the installer read access to the content URI.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(uriForFile, "application/vnd.android.package-archive");
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Throwable ex) {
                Logger.error("Build.VERSION.SDK_INT >= 24 install error", ex);
            }
        } else {
            intent.setDataAndType(Uri.fromFile(apkFile),
                    "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * A toast replaces a second download of the same ad.
     */
    private void startDownloadIfIdle(int actionType) {
        if (isDownloading()) {
            ToastUtils.showToast(this.context, "已有一个相同的应用正在下载，请稍后再试.");
        } else {
            this.enqueueDownload(actionType);
        }
    }

    /**
     * With the system downloader, collects the DownloadManager ids of every row for this ad key
     * and asks for any of them that is pending, running or paused; rows without an id are skipped,
     * and no ids means false.
     */
    private boolean isDownloading() {
        boolean result = false;
        if (this.useSystemDownloader) {
            List<DownloadRecord> items = db.findByVideoKey(adInfo.getAdKey());
            List<Long> dmIds = new ArrayList<Long>();
            for (DownloadRecord item : items) {
                if (item.systemDownloadId != null) {
                    dmIds.add(item.systemDownloadId);
                }
            }

            if (dmIds.size() > 0) {
                long[] id_list = LongUtils.toLongArray(dmIds);

                DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                // The status constants are bit flags, so one filter matches all three states.
                DownloadManager.Query q = new DownloadManager.Query().setFilterById(id_list).setFilterByStatus(DownloadManager.STATUS_PENDING | DownloadManager.STATUS_RUNNING | DownloadManager.STATUS_PAUSED);

                Cursor c = dm.query(q);
                try {
                    // A single matching row is enough to report a download in progress.
                    result = c.moveToFirst();
                } finally {
                    Closer.closeQuietly(c);
                }
            }
        } else {
            // CustomDownloadManager is asked by deep link rather than by id.
            result = CustomDownloadManager.getInstance(context).isActive(adInfo.getDeepLink());
        }
        return result;

    }

    /**
     * Starts a download into apkFile with the selected downloader, records it as a new row,
     * reports the start for action types 12 and 14, and shows a toast.
     */
    private void enqueueDownload(int actionType) {
        // A file that isApkReady rejected is removed so the new download does not run into it.
        if (this.apkInvalid) {
            this.apkFile.delete();
        }
        if (useSystemDownloader) {
            DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(adInfo.getDeepLink()));
            // Roaming is disallowed and the destination is apkFile itself, so the finished file is
            // what isApkReady checks on the next click.
            request.setAllowedOverRoaming(false);
            request.setDestinationUri(Uri.fromFile(apkFile));
            // OssRequestSigner adds its headers to the request before it is enqueued.
            OssRequestSigner.setSignedHeaders(request, adInfo.getDeepLink());
            this.downloadId = dm.enqueue(request);
        } else {
            // The id is the deep link's hashCode widened to long, so the same URL always maps to
            // the same id and the same row lookup.
            this.downloadId = adInfo.getDeepLink().hashCode();
        }
        DownloadRecord record = new DownloadRecord();
        record.systemDownloadId = this.downloadId;
        this.fillRecord(record);
        // The new row starts at 512; the tracking callbacks below move it to 1.
        record.state = 512L;
        record.id = this.db.insert(record);
        if (!useSystemDownloader) { // after the row exists, which the downloader's error marks failed
            CustomDownloadManager downloader = CustomDownloadManager.getInstance(context);
            ArrayList<DownloadHeader> headers = null;
            // Signed headers are built only for deep links containing this fixed prefix; other
            // links download with null headers.
            if (adInfo.getDeepLink().contains("http://cdn-bucket.example")) {
                headers = new ArrayList<DownloadHeader>(2);
                OssRequestSigner.addSignedHeaders(headers, adInfo.getDeepLink());
            }
            downloader.enqueue(adInfo.getDeepLink(), SdkEnvironment.getInstance().downloadDir, apkFile.getName(), headers, new NotifyingListener(downloadId));
        }
        // Only action types 14 and 12 report the start, each with its own tracking code; any other
        // type leaves the row at 512.
        if (actionType == 14) {
            trackManager.trackApp(adKey, 102012, QueuedCallback.create(this, record));
        } else if (actionType == 12) {
            trackManager.trackApp(adKey, 102009, StartedCallback.create(this, record));
        }
        ToastUtils.showToast(this.context, "开始下载...");
        Logger.info(String.format("start download package:%s,videoKey id:%s", adInfo.getPackageName(), adInfo.getAdKey()));
    }

    /**
     * Called by QueuedCallback; markStarted below writes the same state 1 for StartedCallback.
     */
    final void markQueued(DownloadRecord record) {
        db.updateState(record.id, 1L);
    }

    final void markStarted(DownloadRecord record) {
        db.updateState(record.id, 1L);
    }

    /**
     * Handles a download-complete intent from either downloader: finds the row by the id extra,
     * confirms success or the file location, then reports the download URLs, opens the installer
     * and reports the start-install URLs. Any failure sets the row to 4 and stops.
     */
    public void onDownloadStatus(Intent intent) {
        DownloadRecord record;
        long id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);
        // -1 is the default returned when the id extra is missing.
        if (id == -1) {
            Logger.error(String.format("received action:%s,but has no DOWNLOAD_ID EXTRA", intent.getAction()));
            return;
        }
        // Ids from downloads not recorded here have no row and are ignored.
        record = db.findByDownloadId(id);
        if (record == null) {
            Logger.debug(String.format("download id:%s not in database,skip progress.", id));
            return;
        } else {
            if (useSystemDownloader) {
                DownloadManager.Query q = new DownloadManager.Query().setFilterById(id);
                DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                Cursor c = dm.query(q);
                try {
                    if (c.moveToFirst()) {
                        int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                        // Unsuccessful entries are removed from DownloadManager, which also drops
                        // their file, before the row is marked 4.
                        if (status != DownloadManager.STATUS_SUCCESSFUL) {
                            int reason = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_REASON));
                            Logger.error(String.format("DS download failed,reason code:%s,status code:%s", reason, status));
                            dm.remove(id);
                            db.updateState(record.id, 4L);
                            return;
                        }
                        String filePath = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
                        // COLUMN_LOCAL_URI holds a file URI string, so URI.create plus new File
                        // gives the path actually written.
                        this.apkFile = new File(URI.create(filePath));
                    } else {
                        Logger.error(String.format("DS report id:%s not found.", id));
                        db.updateState(record.id, 4L);
                        return;
                    }
                } finally {
                    Closer.closeQuietly(c);
                }
            } else {
                // The extra key matches the one NotifyingListener.onComplete puts on its
                // broadcast.
                String filePath = intent.getStringExtra("download file path");
                File downloaded = new File(filePath);
                // The reported path must resolve inside downloadDir before it is handed to the
                // installer.
                if (!isInDownloadDir(downloaded)) {
                    Logger.error(String.format("download id:%s reported file outside download dir:%s", id, filePath));
                    db.updateState(record.id, 4L);
                    return;
                }
                this.apkFile = downloaded;
            }
            // Each tracking callback writes its own state: 2 after the download URLs, 8 after the
            // start-install URLs.
            this.trackManager.trackUrl(record.downloadUrls, DownloadedCallback.create(this, record));
            ToastUtils.showToast(this.context, "下载完成。启动安装程序...");
            Logger.info(String.format("download package:%s complete.adkey id:%s", adInfo.getPackageName(), adInfo.getAdKey()));
            startInstallIntent();
            this.trackManager.trackUrl(record.startInstallUrls, InstallStartedCallback.create(this, record));
        }
    }

    final void markDownloaded(DownloadRecord record) {
        db.updateState(record.id, 2L);
    }

    /**
     * Compares canonical paths so dot segments and symlinks are resolved first, and appends a
     * separator so a sibling directory with the same prefix fails: with base /sdk/dl,
     * /sdk/dl/a.apk passes while /sdk/dl2/a.apk and /sdk/dl/../x.apk do not. An IOException counts
     * as outside.
     */
    private boolean isInDownloadDir(File file) {
        try {
            String base = downloadDir.getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * synchronized only covers handing the intent to RequestExecutor; the database work runs later
     * on that executor, outside the lock.
     */
    public synchronized void onPackageAdded(final Intent intent) {
        RequestExecutor.execute(new Runnable() {
            @Override
            public void run() {
                handlePackageAdded(intent);
            }
        });
    }

    private void handlePackageAdded(Intent intent) {
        // Package broadcasts carry a package: URI, so the name is the text after the first colon.
        String packageName = intent.getDataString().split(":")[1];
        Logger.debug("onPackageAddReceived packageName:" + packageName);
        List<DownloadRecord> dbList = db.findByPkg(packageName);
        for (DownloadRecord dbRecord : dbList) {
            Logger.debug("onPackageAddReceived dbRecord.currentState:" + dbRecord.state);

            // Rows at 16, 32 or 128 are set to 32 and tracked again; rows at 2 or 8 first report
            // install URLs and reach onInstallComplete. Rows in any other state are left alone.
            if (dbRecord.state == 16L
                    || dbRecord.state == 32L
                    || dbRecord.state == 128L) {


                db.updateState(dbRecord.id, 32L);
                tracker.startTracking(context, dbRecord);
            } else if (dbRecord.state == 2L
                    || dbRecord.state == 8L) {
                trackManager.trackUrl(dbRecord.installUrls, InstallCompleteCallback.create(this, dbRecord));
            }
        }
    }

    /**
     * Writes 16 then 32 before ActiveAppMonitor starts tracking the record.
     */
    void onInstallComplete(DownloadRecord record) {
        Logger.debug(String.format("installComplete package:%s complete.videoKey id:%s", record.packageName, record.adKey));
        db.updateState(record.id, 16L);
        db.updateState(record.id, 32L);
        tracker.startTracking(context, record);
    }

    /**
     * Like onPackageAdded, this only schedules the work on RequestExecutor.
     */
    public synchronized void onPackageRemoved(final Intent intent) {
        RequestExecutor.execute(new Runnable() {
            @Override
            public void run() {
                handlePackageRemoved(intent);
            }
        });
    }

    private void handlePackageRemoved(Intent intent) {
        String packageName = intent.getDataString().split(":")[1];
        Logger.debug("onPackageDelReceived packageName:" + packageName);
        List<DownloadRecord> dbList = db.findByPkg(packageName);
        for (DownloadRecord dbRecord : dbList) {
            // Only rows at 16, 32, 64 or 128 report uninstall; once those URLs are tracked,
            // onDeleteComplete writes 256.
            if (dbRecord.state == 16L
                    || dbRecord.state == 32L
                    || dbRecord.state == 64L
                    || dbRecord.state == 128L) {
                trackManager.trackUrl(dbRecord.uninstallUrls, DeleteCompleteCallback.create(this, dbRecord));
            }
        }
    }

    void onDeleteComplete(DownloadRecord record) {
        Logger.debug(String.format("del package:%s complete.videoKey id:%s", record.packageName, record.adKey));
        db.updateState(record.id, 256L);
    }

    /**
     * Also points trackManager at the new ad. The name is the deep link's hash plus .apk, derived
     * only when none is set yet; HashUtils may throw NoSuchAlgorithmException.
     */
    public void setAdInfo(AdTrackingInfo adInfo) throws NoSuchAlgorithmException {
        this.adInfo = adInfo;
        this.trackManager.setDownloadAppBean(this.adInfo);
        if (TextUtils.isEmpty(apkFileName)) {
            this.apkFileName = HashUtils.hashString(adInfo.getDeepLink()) + ".apk";
        }
        this.apkFile = new File(this.downloadDir, apkFileName);
    }

    /**
     * Catches up on installs and removals while no broadcast was handled: rows from
     * findByState(10) whose package is now present report install URLs and are set to 16 directly;
     * rows from findByState(240) whose package is gone report uninstall URLs and reach 256 through
     * RemovedCallback; rows from findByState(176) are set to 32 and tracked again.
     */
    private void checkPendingTasks() {
        List<DownloadRecord> list = this.db.findByState(10L);
        // A separate TrackManager leaves the per-ad one configured by setAdInfo untouched.
        TrackManager trackManager = new TrackManager();
        PackageManager pm = this.context.getPackageManager();
        for (DownloadRecord record : list) {
            if (isPackageInstalled(pm, record.packageName)) {
                // Each record has its own try, so one failing report does not end the loop.
                try {
                    // No callback here: the state is written right after the call rather than
                    // after tracking.
                    trackManager.trackUrl(record.installUrls, null);
                    this.db.updateState(record.id, 16L);
                } catch (Exception e) {
                    Logger.error(String.format("track app installComplete error.pkg:%s,c:%s", record.packageName, record.adKey), e);
                }
            }
        }

        list = this.db.findByState(240L);

        for (DownloadRecord record : list) {
            if (!isPackageInstalled(pm, record.packageName)) {
                try {
                    trackManager.trackUrl(record.uninstallUrls, RemovedCallback.create(this, record));
                } catch (Exception e) {
                    Logger.error(String.format("track app installComplete error.pkg:%s,c:%s", record.packageName, record.adKey), e);
                }
            }
        }
        list = this.db.findByState(176L);

        for (DownloadRecord record : list) {
            this.db.updateState(record.id, 32L);
            this.tracker.startTracking(this.context, record);

        }
    }

    void markRemoved(DownloadRecord record) {
        this.db.updateState(record.id, 256L);
    }

    private void cleanupDownloads() {
        try {
            SdkEnvironment env = SdkEnvironment.getInstance();
            List<Long> removeIds = new ArrayList<Long>();
            // Selects rows whose init_time is older than env.maxAgeMillis; with now at 1,000,000
            // and a max age of 100,000, rows before 900,000 are deleted.
            List<DownloadRecord> offlineList = this.db.query("init_time<?", new Object[]{System.currentTimeMillis() - env.maxAgeMillis});
            for (DownloadRecord record : offlineList) {
                this.db.deleteById(record.id);
                // Several rows can share a DownloadManager id, so duplicates are skipped before
                // the single batch remove.
                if (record.systemDownloadId != null && !removeIds.contains(record.systemDownloadId)) {
                    removeIds.add(record.systemDownloadId);
                }
            }
            DownloadManager dm = (DownloadManager) this.context.getSystemService(Context.DOWNLOAD_SERVICE);
            int rms = 0;
            if (removeIds.size() > 0) {
                rms = dm.remove(LongUtils.toLongArray(removeIds));
            }
            Logger.debug(String.format("removed %s records in db,%s records in dm", offlineList.size(), rms));
        } catch (Throwable e) {
            Logger.warn("cleanupDownloads error:" + e.getMessage());
        }
    }

    public void onCreate() {
        RequestExecutor.execute(InitTaskRunnable.create(this));
    }

    /**
     * Cleanup runs first, so expired rows are deleted before checkPendingTasks can report or
     * re-track them.
     */
    final void runInitTasks() {
        this.cleanupDownloads();
        this.checkPendingTasks();
    }

    /**
     * The custom downloader is chosen when DeviceUtils.canPause reports true or DownloadManager is
     * unavailable; otherwise the system one stays.
     */
    private void checkDownloadCapability() {
        if (DeviceUtils.canPause() || !DeviceUtils.isDownloadManagerAvailable(context)) {
            useSystemDownloader = false;
        }
    }

    /**
     * Bridges CustomDownloadManager events to a progress notification and to a completion
     * broadcast keyed by the id stored on the row.
     */
    private class NotifyingListener extends CustomDownloadListener {
        int totalLength;
        NotificationManager notificationManager;
        NotificationCompat.Builder notificationBuilder;
        /**
         * A fixed id, so every custom download shares one notification, and the constructor clears
         * any leftover one.
         */
        private int notificationId = 1000 + 1;
        final long downloadId;
        DownloadRecord record;

        NotifyingListener(long downloadId) {
            this.downloadId = downloadId;

            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(notificationId);

            notificationBuilder = new NotificationCompat.Builder(context)
                    .setSmallIcon(android.R.drawable.stat_sys_download);
        }

        @Override
        public void onPrepare() {
            // Registers the manager with the network monitor for the download; onComplete
            // unregisters it.
            GlobleNetMonitor.register(CustomDownloadManager.getInstance(context));
        }

        @Override
        public void onStart(String url, String filePath, int length) {
            notificationBuilder.setContentTitle("应用下载...");
            totalLength = length;
        }

        @Override
        public void onProgress(int current) {
            // totalLength from onStart is the maximum, so progress shows current bytes out of the
            // reported length.
            notificationBuilder.setProgress(totalLength, current, false);
            notificationManager.notify(notificationId, notificationBuilder.build());
        }

        @Override
        public void onComplete(File file) {
            GlobleNetMonitor.unregister(CustomDownloadManager.getInstance(context));
            notificationManager.cancel(notificationId);
            // The outer apkFile is updated before the broadcast goes out.
            apkFile = file;

            // Mirrors DownloadManager's completion broadcast, with the id and file-path extras in
            // the shape onDownloadStatus reads.
            Intent complete = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            complete.putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, downloadId);
            complete.putExtra("download file path", file.getAbsolutePath());
            context.sendBroadcast(complete);
        }

        @Override
        public void onError(int errcode, String msg) {

            try {
                notificationManager.cancel(notificationId);
                // Found by the same id enqueueDownload stored, which needs the row inserted before
                // enqueue; errors while marking are only logged.
                record = db.findByDownloadId(downloadId);
                if (record != null) {
                    db.updateState(record.id, 4L);
                }
            } catch (Exception e) {
                Logger.error(" status onerror " + e.getMessage());
            }
        }

    }


}
