/*
 * Tests the splash ad from factory id 2, which draws into a FrameLayout the test adds to the
 * host's column. It reports through listener ids 1 (shown), 2 (tapped), 3 (error) and 4 (closed).
 * show builds the host's Map, with the countdown optional, and collects each id 3 argument into
 * errors. Tests then drive time with step and runUntil and read the server's hit log. listener and
 * errors are per-test fields shared by every show in a test, so later assertions see the ids from
 * earlier shows too.
 */
package com.veltatra.example;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.veltatra.client.ads.internals.colors.AdConstants;

import org.junit.Test;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** Splash (factory id 2): show, count down, close, tap, skip, destroy and the error paths. */
public class SplashTest extends HostTest {
    final PrintingListener listener = new PrintingListener("splash");
    /**
     * Holds the first argument of each id 3 call as a string, such as the server's error code
     * 1002.
     */
    final List<String> errors = new CopyOnWriteArrayList<>();

    /** The host's show (id 1) with its Map; a null value leaves the key out. Returns {splash Map, ViewGroup}. */
    @SuppressWarnings("unchecked")
    Object[] show(String placement, Integer countDown, boolean clickable) {
        // Re-set on each show, replacing the previous hook; every show in a test feeds the same
        // listener and list.
        listener.then = (id, args) -> { if (id == 3) errors.add(String.valueOf(args[0])); };
        FrameLayout box = new FrameLayout(main);
        // Each show adds a fresh box to the column, so an earlier show's splash stays in the view
        // tree.
        main.column.addView(box, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        Map<Object, Object> splash = (Map<Object, Object>) ExampleHost.call(ExampleHost.factory(), 2);
        Map<String, Object> m = ExampleHost.map("splash_adId", placement, "splash_isClicked", clickable,
                "splash_viewgroup", box, "splash_sdkListener", listener);
        // Left out when null, so the missing splash_countDown error path can be tested.
        if (countDown != null) m.put("splash_countDown", countDown);
        ExampleHost.call(splash, 1, main, m);
        return new Object[]{splash, box};
    }

    @Test
    public void showsAdCountsDownAndCloses() throws Exception {
        // Timed from before show, so the measured span includes loading; the 5500 ms bound leaves
        // 500 ms for it.
        long start = SystemClock.uptimeMillis();
        ExampleHost.show("splash", "img-1", main, listener);
        // The column's first child is the container ExampleHost.show adds. Its first child is the
        // splash view, holding the image, skip button and label.
        ViewGroup view = (ViewGroup) ((ViewGroup) main.column.getChildAt(0)).getChildAt(0);
        ImageView image = (ImageView) view.getChildAt(0);
        // Waits for the shown callback, the win hit and the loaded image together.
        assertTrue(runUntil(() -> listener.got(1) && hit("/t/win?") && image.getDrawable() != null));
        assertEquals(View.VISIBLE, view.getChildAt(1).getVisibility());   // skip button
        assertEquals(View.VISIBLE, view.getChildAt(2).getVisibility());   // label
        assertTrue(runUntil(() -> listener.got(4)));
        long shownFor = SystemClock.uptimeMillis() - start;
        assertTrue("closed after the 5 s countdown: " + shownFor, shownFor >= 5000 && shownFor < 5500);
        // Closing hides the splash view with GONE rather than removing it.
        assertEquals(View.GONE, view.getVisibility());
        assertEquals(List.of(1, 4), listener.ids);
        assertEquals(1, hits("/t/show?ad=sunrise"));
        assertEquals(1, hits("/t/win?ad=sunrise"));
        // The countdown close sends neither a click hit nor a close hit; only the skip below sends
        // close.
        assertFalse(hit("/t/click?") || hit("/t/close?"));
    }

    @Test
    public void tapOpensTheAdAndSkipCloses() throws Exception {
        // A 30 s countdown keeps the splash open for the whole tap-and-skip sequence.
        ViewGroup view = (ViewGroup) ((ViewGroup) show("img-1", 30, true)[1]).getChildAt(0);
        ImageView image = (ImageView) view.getChildAt(0);
        assertTrue(runUntil(() -> listener.got(1) && image.getDrawable() != null));   // Glide done: no job left to the next test
        // The down and up points reach the click URL as dx=12&dy=34&ux=13&uy=35.
        touch(image, 12, 34, 13, 35);
        // Checked without waiting, so the tap callback must fire during the touch itself.
        assertTrue(listener.got(2));
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(HostActivity.class.getName(), opened.getComponent().getClassName());
        Bundle bundle = opened.getBundleExtra(AdConstants.EXTRA_BUNDLE);
        assertEquals("http://land.ad.example/page/sunrise", bundle.getString(AdConstants.EXTRA_URL));
        assertTrue(runUntil(() -> hit("/t/click?ad=sunrise")));
        assertTrue(hit("&dx=12&dy=34&ux=13&uy=35&"));

        view.getChildAt(1).performClick();   // skip
        assertEquals(View.GONE, view.getVisibility());
        assertTrue(runUntil(() -> listener.got(4) && hit("/t/close?ad=sunrise")));
        for (int i = 0; i < 31; i++) step(1000);   // the 30 s countdown ended with the skip
        // Only one close callback, so the skip also stopped the countdown.
        assertEquals(List.of(1, 2, 4), listener.ids);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void errorsEmptyAnswerAndDestroy() throws Exception {
        // The unknown placement gets the server's error code through id 3.
        show("unknown-splash", 60, false);
        assertTrue(runUntil(() -> listener.got(3)));
        assertEquals(List.of("1002"), errors);   // the server's error_code

        show("img-1", null, false);   // no splash_countDown: caught by SplashAdProvider
        // This error arrives synchronously, without any waiting.
        assertEquals(2, errors.size());

        // Snapshot of the request count, so the next wait is for the empty-0 request itself.
        int asked = server.adRequests().size();
        Object[] empty = show("empty-0", 30, false);   // success with no ads: nothing sent, no crash
        assertTrue(runUntil(() -> server.adRequests().size() > asked));
        // One second of steps gives any late callback time to arrive before the id list is
        // checked.
        for (int i = 0; i < 10; i++) step(100);
        // Still only the two errors: a success with no ads sends no callback at all.
        assertEquals(List.of(3, 3), listener.ids);
        // Each finished splash is destroyed (id 2) before the next show.
        ExampleHost.call((Map<Object, Object>) empty[0], 2);

        Object[] bare = show("bare-1", 30, true);   // an ad without material: nothing shown, no crash
        assertTrue(runUntil(() -> server.adRequests().size() > asked + 1));
        for (int i = 0; i < 10; i++) step(100);
        ((ViewGroup) ((ViewGroup) bare[1]).getChildAt(0)).getChildAt(0).performClick();
        assertEquals("the tap still reaches the listener", List.of(3, 3, 2), listener.ids);
        ExampleHost.call((Map<Object, Object>) bare[0], 2);

        // A 20 s countdown, followed by 21 one-second steps, passes the moment it would have
        // closed.
        Map<Object, Object> shown = (Map<Object, Object>) show("img-1", 20, false)[0];
        assertTrue(runUntil(() -> listener.got(1)));
        ExampleHost.call(shown, 2);   // destroy: the countdown stops, so no 4
        for (int i = 0; i < 21; i++) step(1000);
        assertFalse(listener.got(4));
    }
}
