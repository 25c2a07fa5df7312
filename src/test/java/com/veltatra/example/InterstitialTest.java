/*
 * Drives the interstitial made by factory id 4 through numbered calls, as the tests use them: 1
 * initialises with the activity and a settings map, 6 loads, 7 tells if an ad is ready, 4 shows, 5
 * tells if it is closed, and 2 destroys. The listener receives 5 on load, 1 on show, 2 on tap, 4
 * on close and 3 with a message on error. overlay finds the ad view on the decor view, and the
 * server's hits confirm the show, win, click and close tracking.
 */
package com.veltatra.example;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltatra.client.ads.internals.SdkEnvironment;
import com.veltatra.client.ads.internals.colors.AdConstants;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Factory id 4: the interstitial loads, shows over the decor view, takes a tap, closes; expiry, not loaded, errors, destroy. */
public class InterstitialTest extends HostTest {

    @SuppressWarnings("unchecked")
    Map<Object, Object> inter(String placement, Listener l, Object width) {
        Map<Object, Object> inter = (Map<Object, Object>) ExampleHost.call(ExampleHost.factory(), 4);
        ExampleHost.call(inter, 1, main, ExampleHost.map("inter_adId", placement, "inter_width", width, "inter_height", 250,
                "inter_sdkListener", l));
        return inter;
    }

    ViewGroup overlay() {
        ViewGroup decor = (ViewGroup) main.getWindow().getDecorView();
        // The ad view is expected as the decor view's last child; any other class there gives
        // null.
        View top = decor.getChildAt(decor.getChildCount() - 1);
        return top.getClass().getSimpleName().equals("InterstitialAdView") ? (ViewGroup) top : null;
    }

    /** Keeps the last message (id 3) too. */
    static class Listener extends PrintingListener {
        volatile Object message;

        Listener() {
            super("interstitial");
            // Keeps args[0] when the id is 3 and leaves message unchanged for every other id.
            then = (id, args) -> message = id == 3 ? args[0] : message;
        }
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void loadShowTapAndClose() throws Exception {
        Listener l = new Listener();
        Map<Object, Object> inter = inter("inter-1", l, 300);
        ExampleHost.call(inter, 6);
        assertTrue(runUntil(() -> l.got(5)));
        // Once loaded the ad is ready and its view is already added, hidden (GONE).
        assertEquals(true, ExampleHost.call(inter, 7));
        ViewGroup overlay = overlay();
        assertEquals(View.GONE, overlay.getVisibility());

        ExampleHost.call(inter, 4);
        assertEquals(Arrays.asList(5, 1), l.ids);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertEquals(false, ExampleHost.call(inter, 5));
        // The overlay's children in order: the image, the close button, then a text view.
        ImageView image = (ImageView) overlay.getChildAt(0), close = (ImageView) overlay.getChildAt(1);
        float density = app.getResources().getDisplayMetrics().density;
        assertEquals(Math.round(300 * density), image.getLayoutParams().width);
        assertEquals(Math.round(250 * density), image.getLayoutParams().height);
        assertSame(SdkEnvironment.getInstance().closeBitmap, ((BitmapDrawable) close.getDrawable()).getBitmap());
        assertEquals(View.VISIBLE, close.getVisibility());
        assertEquals(View.VISIBLE, ((TextView) overlay.getChildAt(2)).getVisibility());
        // Waits for the show and win tracking and for layout to give the image a width, so its
        // position is known for the tap.
        assertTrue(runUntil(() -> hit("/t/show?") && hit("/t/win?") && image.getWidth() > 0));

        // the user taps the image, 20/30 px into it
        float x = overlay.getLeft() + image.getLeft() + 20, y = overlay.getTop() + image.getTop() + 30;
        // Down at 20/30 and up one pixel further, which the click URL reports as dx=20, dy=30,
        // ux=21, uy=31.
        touch(main.getWindow().getDecorView(), x, y, x + 1, y + 1);
        assertEquals(Arrays.asList(5, 1, 2), l.ids);
        Intent open;   // AdUtils.handleClick starts the host activity with the landing page
        // Other activities may have started first; this skips them until the host activity.
        do open = shadowOf(app).getNextStartedActivity(); while (!HostActivity.class.getName().equals(open.getComponent().getClassName()));
        assertEquals("http://land.ad.example/page/harbor", open.getBundleExtra(AdConstants.EXTRA_BUNDLE).getString(AdConstants.EXTRA_URL));
        assertTrue(runUntil(() -> hit("/t/click?")));
        assertTrue(server.hits().toString(), hit("&dx=20&dy=30&ux=21&uy=31"));

        // Closing reports id 4, makes call 5 true, sends close tracking once and clears readiness;
        // show was tracked only once.
        close.performClick();
        assertEquals(Arrays.asList(5, 1, 2, 4), l.ids);
        assertEquals(true, ExampleHost.call(inter, 5));
        assertTrue(runUntil(() -> hit("/t/close?")));
        assertEquals(1, hits("/t/show?"));
        assertEquals(false, ExampleHost.call(inter, 7));
    }

    @Test
    public void showNotLoadedAndExpired() throws Exception {
        Listener l = new Listener();
        Map<Object, Object> inter = inter("inter-short", l, 300);
        // Showing before any load reports an error message through id 3.
        ExampleHost.call(inter, 4);
        assertEquals("have no ads to show", l.message);

        ExampleHost.call(inter, 6);
        assertTrue(runUntil(() -> l.got(5)));
        // Polls call 7 until the short-lived ad stops being ready.
        assertTrue("expires about 1 s after the answer", runUntil(() -> Boolean.FALSE.equals(ExampleHost.call(inter, 7))));
        ExampleHost.call(inter, 4);
        assertEquals("ads have expire", l.message);
        // Showing the expired ad only reports the message: no show event, the view stays hidden,
        // no show tracking.
        assertFalse(l.got(1));
        assertEquals(View.GONE, overlay().getVisibility());
        assertFalse(hit("/t/show?"));
    }

    @Test
    public void missingWidthUnknownPlacementAndDestroy() throws Exception {
        Listener bad = new Listener();
        Map<Object, Object> noWidth = inter("inter-1", bad, null);
        assertNull("init caught the missing inter_width", overlay());
        ExampleHost.call(noWidth, 6);
        assertEquals(false, ExampleHost.call(noWidth, 7));

        Listener gone = new Listener();
        Map<Object, Object> destroyed = inter("inter-1", gone, 300);
        ExampleHost.call(destroyed, 2);
        ExampleHost.call(destroyed, 6);

        // Ad requests are counted from here, so only the loads that follow are compared.
        int before = server.adRequests().size();
        Listener l = new Listener();
        ExampleHost.call(inter("no-such-slot", l, 300), 6);
        assertTrue(runUntil(() -> l.got(3)));
        assertEquals("1002", l.message);
        // Leaves 300 ms for the two earlier loads to send anything they would, before counting.
        step(300);
        assertEquals("only the unknown placement was requested", 1, server.adRequests().size() - before);
        assertEquals("no-such-slot", server.adRequests().get(before).getAdslotId());
        assertEquals("the missing inter_width is reported", List.of(3), bad.ids);
        assertTrue(gone.ids.isEmpty());
    }
}
