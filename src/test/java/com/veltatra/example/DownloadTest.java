package com.veltatra.example;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;

import com.veltatra.client.ads.internals.SdkEnvironment;
import com.veltatra.client.ads.internals.download.ActiveAppMonitor;
import com.veltatra.client.ads.internals.download.DownloadDatabase;
import com.veltatra.client.ads.internals.download.DownloadDbHelper;
import com.veltatra.client.ads.internals.download.DownloadRecord;
import com.veltatra.client.ads.internals.download.manager.CustomDownloadManager;
import com.veltatra.client.ads.internals.download.manager.DownloadStore;
import com.veltatra.client.ads.internals.proto.MobileAdProto530.Ad;
import com.veltatra.client.ads.internals.proto.MobileAdProto530.MobadsRequest;
import com.veltatra.client.ads.internals.proto.MobileAdProto530.MobadsResponse;
import com.veltatra.client.ads.internals.sdkbridge.AdDownloadLauncher;
import com.veltatra.client.ads.internals.sdkbridge.InProcessDownloadService;
import com.veltatra.client.ads.internals.utils.HashUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** App downloads through the host's service or in-process, with the system or the custom downloader, then install and package events. */
public class DownloadTest extends HostTest {
    /**
     * PKG is the app the ads install and DOWNLOADS the platform's downloads provider package,
     * whose removal or disabling changes which downloader the SDK uses; APK is the apk URL and
     * TRACK the prefix of every tracking URL asserted here.
     */
    static final String PKG = "com.veltatra.demoapp", DOWNLOADS = "com.android.providers.downloads",
            APK = "http://cdn.ad.example/apk/toolbox.apk", TRACK = "http://track.ad.example/t/";
    /**
     * Texts compared with the latest toast: STARTED follows a download that started, BUSY a second
     * click on the same app while its download still runs.
     */
    static final String STARTED = "开始下载...", BUSY = "已有一个相同的应用正在下载，请稍后再试.";
    /**
     * Activities started while await runs, in order; assertInstallIntent and the launch and
     * settings checks read it, and a test clears it to see only later starts.
     */
    final List<Intent> started = new ArrayList<>();
    /**
     * The SDK's download table, read to follow each ad key's row through its states.
     */
    DownloadDatabase db;
    /**
     * Where the SDK saves the apk: the Download folder plus the hash of APK, which the first test
     * confirms is the destination given to DownloadManager.
     */
    File apk;

    @Before
    public void freshDownloads() throws Exception {
        // statics that hold an earlier test's app or temporary folders (each test is a fresh device)
        for (Class<?> c : new Class<?>[]{InProcessDownloadService.class, CustomDownloadManager.class, DownloadStore.class, ActiveAppMonitor.class}) field(c, "instance").set(null, null);
        ((Map<?, ?>) field(FileProvider.class, "sCache").get(null)).clear();
        // The SDK writes under the external storage's Download folder, which a fresh device may
        // not have yet; mkdirs does nothing when it already exists.
        File downloads = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS);
        downloads.mkdirs();
        // Set before any click, so the destination the SDK chooses equals apk.
        SdkEnvironment.getInstance().downloadDir = downloads.getPath();
        db = new DownloadDatabase(app);
        apk = new File(downloads, HashUtils.hashString(APK) + ".apk");
    }

    @After
    public void release() {
        // A test that held the CDN and failed before releasing it would otherwise leave the next
        // test's downloads hanging.
        server.releaseCdn();
    }

    @Test
    public void systemDownloaderThenInstallAndPackageEvents() throws Exception {
        // The returned ad key is what the row in db is found by.
        String key = click(ad("download-1"), "c-1");
        // Right after the click the row holds state 1 and the started toast shows; -1 from state
        // keeps this false until the row exists.
        assertTrue(await(() -> state(key) == 1 && STARTED.equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(tracked("app_ad_start_download", key, "c-1"));

        // the platform's DownloadManager fetches the apk to the destination the SDK chose and broadcasts its completion
        long id = db.findByVideoKey(key).get(0).systemDownloadId;
        // Robolectric's DownloadManager records the request but fetches nothing, so the test reads
        // its URI and destination and then writes the file itself.
        ShadowDownloadManager.ShadowRequest request = shadowOf(dm().getRequest(id));
        assertEquals(APK, request.getUri().toString());
        assertEquals(apk.getAbsolutePath(), request.getDestination().getPath());
        Files.write(apk.toPath(), fetch(APK));
        // The status must be successful before the broadcast, and the broadcast carries the same
        // id stored as systemDownloadId so the SDK can match it to the row.
        request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        assertTrue(await(() -> installStarted(key)));
        assertTrue(tracked("app_ad_download", key, "c-1"));
        assertTrue(tracked("app_ad_start_install", key, "c-1"));
        assertInstallIntent();

        // The package is installed before the broadcast so the SDK finds it on the device when it
        // handles ACTION_PACKAGE_ADDED.
        installDemoApp();
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + PKG)));
        assertTrue(await(() -> state(key) == 64));
        assertTrue(tracked("app_ad_install", key, "c-1"));
        assertTrue(tracked("app_ad_start_mid_download", key, "c-1"));   // the activation URL
        // Deleting the package and broadcasting its removal moves the row from 64 to 256 and fires
        // the uninstall tracking.
        shadowOf(app.getPackageManager()).deletePackage(PKG);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + PKG)));
        assertTrue(await(() -> state(key) == 256));
        assertTrue(tracked("app_ad_start_uninstall", key, "c-1"));
    }

    @Test
    public void customDownloaderInProcessPausesOnMobileAndResumesOnWifi() throws Exception {
        shadowOf(app.getPackageManager()).deletePackage(DOWNLOADS);
        Ad ad = ad("download-1");
        byte[] whole = fetch(APK);
        server.holdCdn();   // the CDN sends half the apk, then the connection drops
        String key = clickInProcess(ad, "c-2");
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Waits for part of the file on disk, the row at state 1 and a progress notification.
        assertTrue(await(() -> apk.length() > 0 && state(key) == 1 && !shadowOf(notifications).getAllNotifications().isEmpty()));
        // The notification's maximum equals the full size, so the total is known from the response
        // even though only half the bytes arrive.
        assertEquals(whole.length, shadowOf(notifications).getAllNotifications().get(0).extras.getInt(Notification.EXTRA_PROGRESS_MAX));
        clickInProcess(ad, "c-2");   // started again while it runs
        assertTrue(await(() -> BUSY.equals(ShadowToast.getTextOfLatestToast())));
        // The network turns mobile before the held connection is released, so when the transfer
        // drops the downloader pauses (state 1 in CustomDownloadManager) and the row goes to 4
        // instead of the download finishing.
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
        server.releaseCdn();
        CustomDownloadManager downloader = CustomDownloadManager.getInstance(app);
        assertTrue(await(() -> downloader.getState(APK) == 1));   // paused
        assertEquals(4, state(key));
        assertTrue(apk.length() < whole.length);

        // The Wi-Fi broadcast resumes the paused task without another click.
        network(ConnectivityManager.TYPE_WIFI, 0);
        assertTrue(await(() -> installStarted(key)));
        assertArrayEquals(whole, Files.readAllBytes(apk.toPath()));   // resumed from where it stopped
        assertTrue(tracked("app_ad_download", key, "c-2"));
        assertTrue(tracked("app_ad_start_install", key, "c-2"));
        assertInstallIntent();
        assertEquals(0, dm().getRequestCount());
    }

    @Test
    public void pausedDownloadStartedAgainFinishesThenDeleted() throws Exception {
        // Same setup as the previous test: custom downloader, held CDN, a pause on a mobile
        // network.
        shadowOf(app.getPackageManager()).deletePackage(DOWNLOADS);
        Ad ad = ad("download-1");
        server.holdCdn();
        String key = clickInProcess(ad, "c-7");
        assertTrue(await(() -> apk.length() > 0));
        network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE);
        server.releaseCdn();
        CustomDownloadManager downloader = CustomDownloadManager.getInstance(app);
        // Paused; here the resume comes from a second click on the ad, not from a network change.
        assertTrue(await(() -> downloader.getState(APK) == 1));
        clickInProcess(ad, "c-7");   // the paused task goes on
        assertTrue(await(() -> installStarted(key)));
        assertEquals(4, downloader.getState(APK));   // done, no longer in the paused set
        // delete removes the stored task and its file; the second call finds nothing stored and
        // must pass without throwing.
        downloader.delete(APK);
        assertFalse(apk.exists());
        downloader.delete(APK);   // already deleted: nothing stored
    }

    @Test
    public void downloadedApkInstallsInstalledAppLaunchesAndInitReportsPendingRows() throws Exception {
        // With the apk already in place the click goes straight to state 8 and the installer, and
        // no download is requested at all.
        Files.write(apk.toPath(), fetch(APK));
        String first = click(ad("download-1"), "c-3");
        assertTrue(await(() -> state(first) == 8));
        assertTrue(tracked("app_ad_start_install", first, "c-3"));
        assertInstallIntent();
        assertEquals(0, dm().getRequestCount());

        // installed while no downloader ran; an old row and a row of an app removed meanwhile
        installDemoApp();
        int old = seed(2, "com.veltatra.old");
        // A row for a package that is not on the device, at the installed state 64: it ends at 256
        // and its uninstall URL is hit.
        seed(64, "com.veltatra.gone");
        new DownloadDbHelper(app).getWritableDatabase().execSQL("UPDATE records SET init_time=0 WHERE id=?", new Object[]{old});
        started.clear();
        String second = click(ad("download-1"), "c-4");
        assertTrue(await(() -> tracked("app_ad_start_install", second, "c-4") && !started.isEmpty()));
        assertEquals(new ComponentName(PKG, PKG + ".Main"), started.get(0).getComponent());
        // The first row moves to 64 because PKG is now installed, and the seeded row of the
        // missing package goes to 256.
        assertTrue(await(() -> state(first) == 64 && db.findByPkg("com.veltatra.gone").get(0).state == 256));
        assertTrue(tracked("app_ad_install", first, "c-3"));
        assertTrue(hit(TRACK + "uninstalled?pkg=com.veltatra.gone"));
        assertTrue(db.findByPkg("com.veltatra.old").isEmpty());
        assertTrue(db.findByVideoKey(second).isEmpty());
    }

    @Test
    public void notFoundDownloadFailsTheRowAndSecondClickOnlyToasts() throws Exception {
        shadowOf(app.getPackageManager()).deletePackage(DOWNLOADS);
        // The 404 placement's ad points at an apk the CDN does not have.
        Ad ad = ad("download-404");
        // The held CDN keeps the first download at state 1 long enough for the second click to
        // meet it running.
        server.holdCdn();
        String key = click(ad, "c-5");
        assertTrue(await(() -> state(key) == 1));
        click(ad, "c-5");
        assertTrue(await(() -> BUSY.equals(ShadowToast.getTextOfLatestToast())));
        server.releaseCdn();
        // The not-found answer ends the row at state 4; the single row and single start_download
        // hit show the second click only toasted.
        assertTrue(await(() -> state(key) == 4));
        assertEquals(1, db.findByVideoKey(key).size());
        assertEquals(1, hits("app_ad_start_download?ad=" + key));
    }

    @Test
    public void disabledDownloadsProviderOpensItsSettings() throws Exception {
        // Disabling the downloads provider sends the user to its app details settings instead of
        // downloading, and no row is written.
        app.getPackageManager().setApplicationEnabledSetting(DOWNLOADS, PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER, 0);
        String key = click(ad("download-1"), "c-6");
        assertTrue(await(() -> !started.isEmpty()));
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, started.get(0).getAction());
        assertEquals("package:" + DOWNLOADS, started.get(0).getDataString());
        assertTrue(db.findByVideoKey(key).isEmpty());
    }

    /** A download-app ad of the placement, as the ad server answers it. */
    static Ad ad(String placement) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://ad.ssp.api.example/api/def").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(MobadsRequest.newBuilder().setAdslotId(placement).setAdslotType(4).build().toByteArray());
        try (InputStream in = c.getInputStream()) {
            return MobadsResponse.parseFrom(in).getAds(0);
        }
    }

    /** The download hand-off of a click on the ad (AdUtils calls it so); returns the ad key. */
    String click(Ad ad, String clickId) {
        // The click URL serves as both URL arguments of the launcher.
        String url = ad.getMetaGroup(0).getClickUrl();
        AdDownloadLauncher.getInstance().startDownloadService(app, ad.getMetaGroup(0).getAppPackage(), url, url, ad, clickId);
        return ad.getAdKey();
    }

    /** The same hand-off with no $serviceClass: the download runs in-process (InProcessDownloadService). */
    String clickInProcess(Ad ad, String clickId) {
        SdkEnvironment.getInstance().serviceClass = null;   // the next test's init sets it again
        return click(ad, clickId);
    }

    /** Runs the device until done: starts the host's service when asked, records the activities started. */
    boolean await(BooleanSupplier done) throws InterruptedException {
        // At most 250 rounds of 100 ms device time, each with a 40 ms real sleep for background
        // download threads, about 10 s of wall time in all.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(40);
            // Each service the SDK started is run as HostService with its intent, since
            // Robolectric only records service starts.
            for (Intent s; (s = shadowOf(app).getNextStartedService()) != null; )
                Robolectric.buildService(HostService.class, s).create().startCommand(0, 1);
            for (Intent a; (a = shadowOf(app).getNextStartedActivity()) != null; ) started.add(a);
        }
        return done.getAsBoolean();
    }

    void assertInstallIntent() {
        // Exactly one ACTION_VIEW activity must have started, carrying the apk's content URI from
        // the example's FileProvider under external/Download.
        List<Intent> installs = started.stream().filter(a -> Intent.ACTION_VIEW.equals(a.getAction())).toList();
        assertEquals(1, installs.size());   // one installer screen
        Intent i = installs.get(0);
        assertEquals("application/vnd.android.package-archive", i.getType());
        assertEquals("content://com.veltatra.example.fileprovider/external/Download/" + apk.getName(), i.getDataString());
    }

    boolean tracked(String event, String key, String clickId) {
        // The slot is always download-1, so tracked suits only ads of that placement; the 404 test
        // counts hits directly.
        return hit(TRACK + event + "?ad=" + key + "&slot=download-1&cid=" + clickId);
    }

    long state(String key) {
        List<DownloadRecord> rows = db.findByVideoKey(key);
        // -1 when no row exists yet, so await conditions stay false instead of throwing.
        return rows.isEmpty() ? -1 : rows.get(0).state;
    }

    /** Downloaded (2) and install started (8): both set, in either order. */
    boolean installStarted(String key) {
        DownloadRecord r = db.findByVideoKey(key).get(0);
        // The row keeps its current and previous state; among the states used here (1, 2, 4, 8,
        // 64, 256) only 2 and 8 sum to 10.
        return r.state + r.preState == 2 + 8;
    }

    /**
     * A bare row with only a state, a package and an uninstall URL; returns the id db.insert gives
     * it.
     */
    int seed(long state, String pkg) {
        DownloadRecord r = new DownloadRecord();
        r.state = state;
        r.packageName = pkg;
        r.uninstallUrls = TRACK + "uninstalled?pkg=" + pkg;
        return db.insert(r);
    }

    ShadowDownloadManager dm() {
        return shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));
    }

    void installDemoApp() throws Exception {
        // Installs PKG with a Main activity that answers MAIN/LAUNCHER, so the SDK can resolve and
        // start its launch intent (ComponentName PKG.Main).
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        PackageInfo p = new PackageInfo();
        p.packageName = PKG;
        pm.installPackage(p);
        ComponentName main = new ComponentName(PKG, PKG + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, launcher);
    }

    void network(int type, int subtype) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected network of the given type and subtype, then the connectivity broadcast, then
        // idling the main looper so receivers have run before this returns.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subtype, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static byte[] fetch(String url) throws Exception {
        // Goes through the same proxy as the SDK, so it yields the bytes the CDN serves for the
        // whole apk.
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }
}
