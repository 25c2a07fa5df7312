/*
 * Drives native ads through factory id 5 and checks the Map the listener receives: error code,
 * type, message and the nativeAds list. Each item in that list answers id 3 with a JSONObject of
 * its extras, id 1 with shown tracking, and id 2 with click tracking plus the page or download it
 * opens. Every test starts with load, which waits with runUntil and returns the first result;
 * items and points unpack that result and build the touch JSON. Assertions read the server's hit
 * log, so hit checks either wait for an entry or count over the whole log.
 */
package com.veltatra.example;

import static com.veltatra.example.ExampleHost.call;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;

import com.veltatra.client.ads.internals.colors.AdConstants;

import org.json.JSONObject;
import org.junit.Test;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** Native ads, factory id 5: the listener's result Map, each item's extras, shown and click. */
public class NativeTest extends HostTest {

    /** Loads the placement through factory id 5 (1 init, 2 load) and returns the Map the listener gets as id 1. */
    @SuppressWarnings("unchecked")
    Map<String, Object> load(String placement) throws InterruptedException {
        // A thread-safe list, so the listener's adds and the polling in runUntil need no lock,
        // whichever thread the callback runs on.
        List<Map<String, Object>> results = new CopyOnWriteArrayList<>();
        PrintingListener listener = new PrintingListener("native");
        // Only the first argument is kept, cast to the result Map.
        listener.then = (id, args) -> results.add((Map<String, Object>) args[0]);
        Map<Object, Object> ad = (Map<Object, Object>) call(ExampleHost.factory(), 5);
        // Init (id 1) takes the activity and a Map with the placement under native_adId and the
        // listener under native_sdkListener; load (id 2) is sent only after it.
        call(ad, 1, main, ExampleHost.map("native_adId", placement, "native_sdkListener", listener));
        call(ad, 2);
        // Fails the test, naming the placement, if no result arrives before runUntil gives up.
        assertTrue("no result for " + placement, runUntil(() -> !results.isEmpty()));
        // Success and error results alike must come as a single id 1 call, never through another
        // id.
        assertEquals(List.of(1), listener.ids);
        return results.get(0);
    }

    /**
     * Unchecked cast of nativeAds; an error result has no such key and this returns null.
     */
    @SuppressWarnings("unchecked")
    static List<Map<Object, Object>> items(Map<String, Object> result) {
        return (List<Map<Object, Object>>) result.get("nativeAds");
    }

    /**
     * Fills keys in the order down_x, down_y, up_x, up_y, so fewer numbers leave the later keys
     * out: points(10, 20, 11) has no up_y. More than four numbers throw
     * ArrayIndexOutOfBoundsException.
     */
    static JSONObject points(int... p) throws Exception {
        JSONObject o = new JSONObject();
        String[] keys = {"down_x", "down_y", "up_x", "up_y"};
        for (int i = 0; i < p.length; i++) o.put(keys[i], p[i]);
        return o;
    }

    @Test
    public void twoAdsRenderFromExtrasThenShownAndClickTrackAndOpen() throws Exception {
        Map<String, Object> result = load("native-2");
        // 200 marks success, and errorMessage is an empty string rather than absent.
        assertEquals(200, result.get("errorCode"));
        assertEquals("the success type ResultSender sends", android.R.attr.type, result.get("type"));
        assertEquals("", result.get("errorMessage"));
        List<Map<Object, Object>> items = items(result);
        assertEquals(2, items.size());
        // Id 3 on an item returns its extras as a JSONObject.
        JSONObject lantern = (JSONObject) call(items.get(0), 3), toolbox = (JSONObject) call(items.get(1), 3);
        assertEquals("the server's padded text, trimmed", "Lantern Books", lantern.getString("title"));
        assertEquals("A reading light for every night", lantern.getString("desc"));
        assertEquals("Lantern", lantern.getString("brandname"));
        assertEquals("http://img.ad.example/img/lantern_1280x720.png", lantern.getString("img"));
        assertEquals("http://img.ad.example/img/lantern-icon_128x128.png", lantern.getString("logo"));
        // mIsDownloadApp separates the landing-page ad from the download ad used in the click
        // tests.
        assertFalse(lantern.getBoolean("mIsDownloadApp"));
        assertEquals("Toolbox Demo App", toolbox.getString("title"));
        assertEquals("A small app to download and install", toolbox.getString("desc"));
        assertEquals("Toolbox", toolbox.getString("brandname"));
        assertEquals("http://img.ad.example/img/toolbox_1280x720.png", toolbox.getString("img"));
        assertTrue(toolbox.getBoolean("mIsDownloadApp"));

        View view = new View(main);
        // Shown twice on purpose: the show and win hits must each be sent once per item, as the
        // counts below check.
        call(items.get(0), 1, view);
        call(items.get(0), 1, view);
        assertTrue(runUntil(() -> hit("show?ad=lantern") && hit("win?ad=lantern")));
        call(items.get(1), 1, view);
        assertTrue(runUntil(() -> hit("show?ad=toolbox") && hit("win?ad=toolbox")));
        assertEquals("shown twice, exposure hit once", 1, hits("show?ad=lantern"));
        assertEquals(1, hits("win?ad=lantern"));
        // Showing alone never tracks a click.
        assertFalse(hit("click"));

        // Click (id 2) with all four points: the page opens through HostActivity and the click hit
        // carries the points.
        call(items.get(0), 2, view, points(10, 20, 11, 21));
        // Read right after the click without waiting, so the activity start must already be
        // recorded by then.
        Intent page = shadowOf(app).getNextStartedActivity();
        assertEquals(HostActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://land.ad.example/page/lantern", page.getBundleExtra(AdConstants.EXTRA_BUNDLE).getString(AdConstants.EXTRA_URL));
        assertNotNull(page.getParcelableExtra(AdConstants.EXTRA_AD_DATA));
        assertTrue(runUntil(() -> hit("click?ad=lantern")));
        // Matching the whole "&dx=…&uy=21&" run also pins the order dx, dy, ux, uy in the URL.
        assertTrue(server.hits().stream().anyMatch(h -> h.contains("click?ad=lantern") && h.contains("&dx=10&dy=20&ux=11&uy=21&")));
        // Only the clicked item is tracked.
        assertFalse(hit("click?ad=toolbox"));
    }

    @Test
    public void clickWithoutPointsStillTracksAndOpensDownload() throws Exception {
        // Storage permission is granted first, since the download ad's click is expected to start
        // HostService.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        List<Map<Object, Object>> items = items(load("native-2"));
        View view = new View(main);
        call(items.get(0), 2, view, points(10, 20, 11));          // up_y missing: no points
        call(items.get(1), 2, view, null);                         // no JSON: no points; a download ad
        // The download ad starts HostService with the APK URL and package name rather than opening
        // a page.
        Intent download = shadowOf(app).getNextStartedService();
        assertEquals(HostService.class.getName(), download.getComponent().getClassName());
        assertEquals("http://cdn.ad.example/apk/toolbox.apk", download.getStringExtra("downloadUrl"));
        assertEquals("com.veltatra.demoapp", download.getStringExtra("downloadPackageName"));
        assertTrue(runUntil(() -> hit("click?ad=lantern") && hit("click?ad=toolbox")));
        // allMatch is true on an empty stream, so this relies on the runUntil above having seen
        // both click hits. Without all four points, the ${DOWN_X} macro stays unfilled.
        assertTrue(server.hits().stream().filter(h -> h.contains("click?ad=")).allMatch(h -> h.contains("dx=${DOWN_X}")));
    }

    @Test
    public void adsMissingPartsStillArrive() throws Exception {
        Map<String, Object> result = load("native-bare");
        assertEquals(200, result.get("errorCode"));
        List<Map<Object, Object>> items = items(result);
        // The two ads that arrive are the one with only a title and the full Lantern ad.
        assertEquals("the ad without material is left out", 2, items.size());
        JSONObject plain = (JSONObject) call(items.get(0), 3);
        assertEquals("Plain Text", plain.getString("title"));
        // Missing text and image fields come back as empty strings, not absent keys, so getString
        // does not throw.
        for (String key : new String[]{"desc", "img", "logo"}) assertEquals(key, "", plain.getString(key));
        assertEquals("Lantern Books", ((JSONObject) call(items.get(1), 3)).getString("title"));
    }

    @Test
    public void unknownPlacementIsType1AndFailedRequestType3() throws Exception {
        // Both failures still arrive through load as a single id 1 call. An unknown placement is
        // type 1, and a failed request is type 3.
        Map<String, Object> unknown = load("no-such-placement");
        assertEquals(500, unknown.get("errorCode"));
        assertEquals(1, unknown.get("type"));
        assertNull(unknown.get("nativeAds"));
        Map<String, Object> failed = load("fail-503");
        assertEquals(500, failed.get("errorCode"));
        assertEquals(3, failed.get("type"));
        assertNull(failed.get("nativeAds"));
    }
}
