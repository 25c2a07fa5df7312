package com.veltatra.example;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.veltatra.stub.StandInServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeSet;

/**
 * Runs the example host under Robolectric against the stand-in servers:
 * mvn -q test -Dtest=ExampleRun -Dformat=banner|splash|interstitial|native|video [-Dplacement=ID] [-Dtap=true] [-Dseconds=10].
 * This class plays the device and the user: it starts the activities and services the SDK asks for,
 * grants the permission the SDK requests and, with -Dtap=true, taps the ad once it is shown.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {
    /** The host activity started last (the video ad). */
    static HostActivity host;
    /**
     * Default placement per format, used when -Dplacement is absent; an unknown format falls back
     * to an empty placement and is then rejected by ExampleHost.show.
     */
    static final Map<String, String> PLACEMENTS = Map.of("splash", "img-1", "banner", "img-3",
            "interstitial", "inter-1", "native", "native-2", "video", "video-1");

    @Test
    public void run() throws Exception {
        String format = System.getProperty("format", "banner");
        String placement = System.getProperty("placement", PLACEMENTS.getOrDefault(format, ""));
        StandInServer server = new StandInServer();
        server.setVerbose(true);
        int port = server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        try {
            System.out.println("== example host: format " + format + ", placement " + placement + ", stand-in on 127.0.0.1:" + port);
            Application app = RuntimeEnvironment.getApplication();
            setUpDevice(app);
            ExampleHost.init(app);
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            PrintingListener listener = new PrintingListener(format);
            ExampleHost.show(format, placement, main, listener);
            // tapped starts true when no tap is wanted, and always for video, so the loop below
            // never taps in those cases.
            boolean tapped = !Boolean.getBoolean("tap") || format.equals("video");
            // With the default 10 seconds this runs 100 steps of 100 ms of looper time each,
            // whatever the real time taken.
            for (long t = 0; t < Long.getLong("seconds", 10) * 1000; t += 100) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(40);
                playDevice(app);
                // Listener id 1 is the first label for every format: shown for splash, banner and
                // interstitial, and result for native. The tap therefore lands only after the ad
                // is on screen or the native items exist.
                if (!tapped && listener.got(1)) {
                    tapped = true;
                    tap(format, main);
                }
            }
            System.out.println("== tracking URLs the stand-in saw hit:");
            server.hits().forEach(h -> System.out.println("   " + h));
            System.out.println("== listener ids received: " + listener.ids);
            // An empty id list means the SDK never reached the host's listener, which is the run's
            // one hard failure.
            assertFalse("the SDK sent no callback", listener.ids.isEmpty());
        } finally {
            server.stop();
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    /** Like a phone: the system downloads provider is installed, and the media player plays (for 3 s) any video that exists. */
    static void setUpDevice(Application app) {
        // Installs an enabled package named as the system downloads provider, so the package
        // manager reports it as present, as on a phone.
        PackageInfo downloads = new PackageInfo();
        downloads.packageName = "com.android.providers.downloads";
        downloads.applicationInfo = new ApplicationInfo();
        downloads.applicationInfo.packageName = downloads.packageName;
        downloads.applicationInfo.enabled = true;
        shadowOf(app.getPackageManager()).installPackage(downloads);
        // MediaInfo(3000, 0) gives a source a 3000 ms duration and no preparation delay. Returning
        // null leaves Robolectric with no media information for that source.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            try {
                // DataSource keeps its source string in a private field, which is read by
                // reflection so both file paths and URLs can be checked.
                Field f = DataSource.class.getDeclaredField("dataSource");
                f.setAccessible(true);
                String s = (String) f.get(source);
                // A local source counts as playable only when the file exists and is non-empty;
                // File.length is 0 for a missing file.
                if (!s.startsWith("http")) return new File(s.replaceFirst("^file://", "")).length() > 0 ? new ShadowMediaPlayer.MediaInfo(3000, 0) : null;
                HttpURLConnection c = (HttpURLConnection) new URL(s).openConnection();
                c.setRequestMethod("HEAD");
                return c.getResponseCode() == 200 ? new ShadowMediaPlayer.MediaInfo(3000, 0) : null;
            } catch (Exception e) {
                // Any failure, such as an unreadable field or a connection error, counts as no
                // media instead of breaking playback setup.
                return null;
            }
        });
    }

    /** Starts what the SDK asked the system to start; as the user, grants requested permissions. */
    static void playDevice(Application app) {
        // Drains every activity start queued since the last step; the loop ends when the shadow
        // returns null.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            // The system permission dialog intent is skipped because the grant is made on the
            // PermissionActivity that asked for it.
            if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(i.getAction())) continue;   // the dialog: the user, below
            System.out.println("[device] start activity " + describe(i));
            String cls = i.getComponent() == null ? "" : i.getComponent().getClassName();
            if (cls.equals(PermissionActivity.class.getName())) {
                PermissionActivity a = Robolectric.buildActivity(PermissionActivity.class, i).setup().get();
                ShadowActivity.PermissionsRequest r = shadowOf(a).getLastRequestedPermission();
                // No request means PermissionActivity finished at once because its permission list
                // was empty or missing.
                if (r == null) continue;
                System.out.println("[user] grants " + Arrays.toString(r.requestedPermissions));
                shadowOf(app).grantPermissions(r.requestedPermissions);
                // new int[n] is all zeros, which is PackageManager.PERMISSION_GRANTED, so the
                // activity sees every permission granted and finishes.
                a.onRequestPermissionsResult(r.requestCode, r.requestedPermissions, new int[r.requestedPermissions.length]);
            } else if (cls.equals(HostActivity.class.getName())) {
                // Kept in the static host field, replacing any earlier one, so the latest video
                // activity stays reachable.
                host = Robolectric.buildActivity(HostActivity.class, i).setup().get();
                printWebPages(host.getWindow().getDecorView());
            }
        }
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            System.out.println("[device] start service " + describe(i));
            // Only the host's own service is created and given one start command (flags 0, start
            // id 1), which forwards to the SDK's service delegate.
            if (i.getComponent() != null && i.getComponent().getClassName().equals(HostService.class.getName()))
                Robolectric.buildService(HostService.class, i).create().startCommand(0, 1);
        }
    }

    /**
     * Walks the view tree depth-first and prints the last URL each WebView loaded.
     */
    static void printWebPages(View v) {
        if (v instanceof WebView) System.out.println("[device] web page on screen: " + shadowOf((WebView) v).getLastLoadedUrl());
        if (v instanceof ViewGroup) for (int c = 0; c < ((ViewGroup) v).getChildCount(); c++) printWebPages(((ViewGroup) v).getChildAt(c));
    }

    static String describe(Intent i) {
        // Extras keys go through a TreeSet so they print sorted and the output stays stable
        // between runs.
        return (i.getComponent() != null ? i.getComponent().getShortClassName() : i.getAction() + " " + i.getData())
                + (i.getExtras() != null ? " extras " + new TreeSet<>(i.getExtras().keySet()) : "");
    }

    /** The user taps the middle of the ad (for native ads: reports the click of the first item). */
    @SuppressWarnings("unchecked")
    static void tap(String format, MainActivity main) throws Exception {
        System.out.println("[user] taps the " + format + " ad");
        if (format.equals("native")) {
            // There is nothing to click until render has recorded at least one native item.
            if (ExampleHost.nativeItems.isEmpty()) return;
            Object[] first = ExampleHost.nativeItems.get(0);
            JSONObject points = new JSONObject().put("down_x", 10).put("down_y", 20).put("up_x", 11).put("up_y", 21);
            // Native clicks are reported through the item's id 2, with the item's view and the
            // down and up points, instead of a touch event.
            ExampleHost.call((Map<Object, Object>) first[0], 2, first[1], points);
            return;
        }
        // The interstitial is not in the column, so its tap goes to the whole window; splash and
        // banner are the column's first child.
        View v = format.equals("interstitial") ? main.getWindow().getDecorView() : main.column.getChildAt(0);
        if (v == null) return;
        // Down at the centre, then up one pixel off 50 ms later, as a short tap. A view not yet
        // laid out has size 0 and gets the tap at 0,0.
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x + 1, y + 1, 0));
    }
}
