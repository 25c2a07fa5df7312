/*
 * Checks both outcomes of a click end to end. A surfing banner ad starts HostActivity with the
 * landing URL in the extras bundle. The test then builds that activity from the intent and checks
 * the web page's settings, progress and close behaviour, the back key, scheme handling and
 * teardown. A download native ad either starts HostService with the download URL, package and
 * parcelled ad data, or, without storage permission, starts PermissionActivity with the missing
 * permission.
 */
package com.veltatra.example;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.veltatra.client.ads.internals.SdkEnvironment;
import com.veltatra.client.ads.internals.adviews.CustomerWebView;
import com.veltatra.client.ads.internals.colors.AdConstants;
import com.veltatra.client.ads.internals.entity.AdData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** A clicked ad opens its landing page in the host activity, or hands its app download to the host's service. */
public class ClickTest extends HostTest {
    /**
     * The only permission the download path is checked against here.
     */
    static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    @Test
    public void surfingClickShowsLandingPageInHostActivity() throws Exception {
        PrintingListener listener = new PrintingListener("banner");
        ExampleHost.show("banner", "img-1", main, listener);
        assertTrue(runUntil(() -> listener.got(1)));
        tap("banner");
        Intent i = nextActivity();
        assertEquals(HostActivity.class.getName(), i.getComponent().getClassName());
        // The URL is read from the same bundle and key that AdUtils.handleClick writes.
        assertEquals("http://land.ad.example/page/sunrise", i.getBundleExtra(AdConstants.EXTRA_BUNDLE).getString(AdConstants.EXTRA_URL));
        // Click tracking reaches the server.
        assertTrue(runUntil(() -> hit("/t/click?ad=sunrise")));
        tap("banner");   // the ad is tracked already: its click URLs are not hit again
        // The second tap still opens the landing page.
        assertNotNull(nextActivity());

        List<String> lifecycle = new ArrayList<>();
        // Registered after the taps, so only the activity built below is recorded.
        app.registerActivityLifecycleCallbacks(new Recorder(lifecycle));
        // setup runs create, start and resume on the very intent the SDK started.
        ActivityController<HostActivity> host = Robolectric.buildActivity(HostActivity.class, i).setup();
        assertEquals(List.of("created", "started", "resumed"), lifecycle);   // the host's own (super) calls ran
        View root = host.get().getWindow().getDecorView();
        CustomerWebView web = find(root, CustomerWebView.class);
        ShadowWebView webShadow = shadowOf(web);
        // The web view loads the landing URL taken from the extras.
        assertEquals("http://land.ad.example/page/sunrise", webShadow.getLastLoadedUrl());
        assertEquals("no http content in https pages", WebSettings.MIXED_CONTENT_NEVER_ALLOW, web.getSettings().getMixedContentMode());
        boolean[] located = {true};
        // The callback stores the allow flag the chrome client passes; it starts as true, so a
        // denial shows as false.
        webShadow.getWebChromeClient().onGeolocationPermissionsShowPrompt("http://land.ad.example", (origin, allow, retain) -> located[0] = allow);
        assertFalse("a page gets no location unasked", located[0]);
        ImageView close = find(root, ImageView.class);
        // The close button shows the same Bitmap object SdkEnvironment loaded.
        assertSame(SdkEnvironment.getInstance().closeBitmap, ((BitmapDrawable) close.getDrawable()).getBitmap());
        ProgressBar progress = find(root, ProgressBar.class);
        // While loading, the progress bar shows and close is hidden; at 100 they swap.
        webShadow.getWebChromeClient().onProgressChanged(web, 40);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(View.GONE, close.getVisibility());
        webShadow.getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.GONE, progress.getVisibility());
        assertEquals(View.VISIBLE, close.getVisibility());

        // back walks the web history first, then goes to the host
        web.loadUrl("http://land.ad.example/page/more");
        webShadow.setCanGoBack(true);
        // With history, back goes back in the page and the key is consumed.
        assertTrue(host.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, webShadow.getGoBackInvocations());
        // Without history, back does not call goBack again and leaves the page to the host.
        webShadow.setCanGoBack(false);
        host.get().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, webShadow.getGoBackInvocations());

        // a non-web scheme leaves the page for an intent
        assertTrue(webShadow.getWebViewClient().shouldOverrideUrlLoading(web, "market://details?id=com.veltatra.demoapp"));
        // The URL arrives as the data of a started activity.
        assertEquals("market://details?id=com.veltatra.demoapp", nextActivity().getDataString());

        close.performClick();
        // Close finishes the activity and hits the close tracker, while the click count stays 1
        // after both taps.
        assertTrue(host.get().isFinishing());
        assertTrue(runUntil(() -> hit("/t/close?ad=sunrise")));
        assertEquals(1, hits("/t/click?ad=sunrise"));
        // Teardown destroys the web view and removes it from its parent.
        host.pause().stop().destroy();
        assertTrue(webShadow.wasDestroyCalled());
        assertNull(web.getParent());
        assertEquals(List.of("created", "started", "resumed", "paused", "stopped", "destroyed"), lifecycle);
    }

    @Test
    public void downloadClickHandsAdToHostService() throws Exception {
        // With storage granted, the ad goes straight to the host service.
        shadowOf(app).grantPermissions(STORAGE);
        showNative("download-1");
        Intent s = shadowOf(app).getNextStartedService();
        assertEquals(HostService.class.getName(), s.getComponent().getClassName());
        assertEquals("http://cdn.ad.example/apk/toolbox.apk", s.getStringExtra("downloadUrl"));
        assertEquals("com.veltatra.demoapp", s.getStringExtra("downloadPackageName"));
        Bundle b = s.getBundleExtra(AdConstants.EXTRA_BUNDLE);
        // The bundle needs AdData's class loader before the parcelable can be read.
        b.setClassLoader(AdData.class.getClassLoader());
        AdData data = b.getParcelable(AdConstants.EXTRA_AD_DATA);
        // The first start-download URL carries the ad's tracker; on failure the message prints the
        // whole list.
        assertTrue(data.startDownloadUrls.toString(), data.startDownloadUrls.get(0).contains("/t/app_ad_start_download?ad=toolbox"));
    }

    @Test
    public void downloadClickWithoutStoragePermissionAsksHost() throws Exception {
        shadowOf(app).denyPermissions(STORAGE);
        showNative("download-1");
        // Without storage no service starts; the host's permission activity gets the same
        // "permissions" extra that PermissionUtils.requestPermissions writes.
        assertNull(shadowOf(app).getNextStartedService());
        Intent ask = nextActivity();
        assertEquals(PermissionActivity.class.getName(), ask.getComponent().getClassName());
        assertArrayEquals(new String[]{STORAGE}, ask.getStringArrayExtra("permissions"));
    }

    /** Shows the placement's native ad (the user has not answered the SDK's permission request yet) and clicks it. */
    void showNative(String placement) throws Exception {
        // Cleared so the wait below sees only this ad.
        ExampleHost.nativeItems.clear();
        PrintingListener listener = new PrintingListener("native");
        ExampleHost.show("native", placement, main, listener);
        // Polls up to 250 times, each 100 ms of looper time plus a 40 ms real sleep: at most 25 s
        // of device time and about 10 s of real waiting.
        for (int n = 0; n < 250 && ExampleHost.nativeItems.isEmpty(); n++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(40);
        }
        assertFalse("native ad not shown", ExampleHost.nativeItems.isEmpty());
        while (shadowOf(app).getNextStartedActivity() != null) ;
        tap("native");
    }

    void tap(String format) throws Exception {
        ExampleRun.tap(format, main);
        // Runs the work the tap posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    Intent nextActivity() {
        Intent i = shadowOf(app).getNextStartedActivity();
        assertNotNull("no activity started", i);
        return i;
    }

    static class Recorder implements Application.ActivityLifecycleCallbacks {
        final List<String> events;
        Recorder(List<String> events) { this.events = events; }
        /**
         * Only HostActivity events are recorded; other activities are ignored.
         */
        void add(Activity a, String e) { if (a instanceof HostActivity) events.add(e); }
        public void onActivityCreated(Activity a, Bundle b) { add(a, "created"); }
        public void onActivityStarted(Activity a) { add(a, "started"); }
        public void onActivityResumed(Activity a) { add(a, "resumed"); }
        public void onActivityPaused(Activity a) { add(a, "paused"); }
        public void onActivityStopped(Activity a) { add(a, "stopped"); }
        /**
         * Saving state is not recorded, so the expected lists hold lifecycle steps only.
         */
        public void onActivitySaveInstanceState(Activity a, Bundle b) { }
        public void onActivityDestroyed(Activity a) { add(a, "destroyed"); }
    }
}
