/*
 * Drives the banner through ExampleHost and checks what the user sees, which tracking URLs the
 * server records, and which listener ids arrive. Bridge calls use the ids from the class comment.
 * In listener.ids, 1 marks an ad shown, 2 a click, 3 an error and 4 a close, as the assertions
 * pair them with show, click and close trackers. Device time is stepped explicitly, so the
 * countdown tests can check a reload at an exact moment.
 */
package com.veltatra.example;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.veltatra.client.ads.internals.colors.AdConstants;
import com.veltatra.client.ads.internals.config.Constants;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** Factory id 3: the banner bridge (1 init, 6 getView, 3 pause, 4 resume, 5 update, 2 destroy) against the stand-in. */
public class BannerTest extends HostTest {
    PrintingListener listener = new PrintingListener("banner");
    Map<Object, Object> ad;
    View banner;

    /** Shows the placement through the factory; returns the banner's parts: image, pager, indicator, close, label. */
    ViewGroup show(String placement) {
        ad = ExampleHost.show("banner", placement, main, listener);
        // Bridge call 6 returns the banner's root view; its first child holds the parts addressed
        // by index below.
        banner = (View) ExampleHost.call(ad, 6);
        return (ViewGroup) ((ViewGroup) banner).getChildAt(0);
    }

    int shown() {
        // Counts shown events, so a repeat exposure of the same ad would raise it.
        return Collections.frequency(listener.ids, 1);
    }

    long requests(String slot) {
        // Counts every ad request the server received for that slot, so tests compare values from
        // before and after an action.
        return server.adRequests().stream().filter(r -> r.getAdslotId().equals(slot)).count();
    }

    /** Steps whole seconds of device time. */
    void seconds(int s) throws InterruptedException {
        for (int i = 0; i < s; i++) step(1000);
    }

    /** Taps the banner's middle; returns the landing URL the host activity was started with. */
    String tapAndLanding() throws Exception {
        ExampleRun.tap("banner", main);
        // Lets the click work posted to the main thread run before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent i = shadowOf(app).getNextStartedActivity();
        assertEquals(HostActivity.class.getName(), i.getComponent().getClassName());
        return i.getBundleExtra(AdConstants.EXTRA_BUNDLE).getString(AdConstants.EXTRA_URL);
    }

    @Test
    public void oneAdShowsImageCloseAndLabelAndOpensOnTap() throws Exception {
        ViewGroup parts = show("img-1");
        // Waits until the ad is shown and its image has a drawable.
        assertTrue(runUntil(() -> listener.got(1) && ((ImageView) parts.getChildAt(0)).getDrawable() != null));
        assertEquals(View.VISIBLE, banner.getVisibility());
        // Indexes 0, 3 and 4 are image, close and label; with a single ad the pager at 1 stays
        // hidden.
        for (int i : new int[]{0, 3, 4}) assertEquals(View.VISIBLE, parts.getChildAt(i).getVisibility());
        assertEquals(View.GONE, parts.getChildAt(1).getVisibility());
        assertTrue(runUntil(() -> hit("t/show?ad=sunrise")));
        // No click, error or close event has come yet.
        assertEquals(List.of(1), listener.ids);

        assertTrue(tapAndLanding().endsWith("/sunrise"));
        assertTrue(runUntil(() -> listener.got(2) && hit("t/click?ad=sunrise")));
        // The tap adds a click but no second exposure.
        assertEquals(1, hits("t/show?ad=sunrise"));
    }

    @Test
    public void carouselAdvancesWrapsAndReportsTappedPage() throws Exception {
        ViewGroup parts = show("img-3");
        ViewPager pager = (ViewPager) parts.getChildAt(1);
        // Waits for all three shown events before any paging.
        assertTrue(runUntil(() -> shown() == 3));
        assertEquals("the three ads are rendered at once", 0, pager.getCurrentItem());
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals(View.VISIBLE, parts.getChildAt(2).getVisibility());
        List<Integer> pages = new ArrayList<>(List.of(pager.getCurrentItem()));
        // Records each page change until five pages have been seen.
        runUntil(() -> {
            if (pager.getCurrentItem() != pages.get(pages.size() - 1)) pages.add(pager.getCurrentItem());
            return pages.size() == 5;
        });
        // The pager moves forward and wraps from the last page back to 0.
        assertEquals(List.of(0, 1, 2, 0, 1), pages);
        // Advances 600 ms of device time before the scroll is completed by hand.
        step(600);
        pager.computeScroll();   // the frame a device draws ends the smooth scroll (Robolectric draws none)
        // Paging back to page 0 and on to page 1 reports no further exposures.
        assertEquals("each ad rendered and exposed once", 3, shown());
        for (String name : new String[]{"sunrise", "harbor", "meadow"}) assertEquals(1, hits("t/show?ad=" + name));

        // A scroll offset of one pager width means page 1, the harbor ad, is fully in view, so the
        // tap lands on it.
        assertEquals(pager.getWidth(), pager.getScrollX());
        assertTrue(tapAndLanding().endsWith("/harbor"));
        assertTrue(runUntil(() -> listener.got(2) && hit("t/click?ad=harbor")));
        // Only the tapped page's click tracker fires.
        assertFalse(hit("t/click?ad=sunrise") || hit("t/click?ad=meadow"));
    }

    @Test
    public void tapOnAPageAfterAnAdWithoutTrackingCountsForThatPage() throws Exception {
        ViewPager pager = (ViewPager) show("img-untracked").getChildAt(1);
        // Waits for two exposures with the pager on its second page.
        assertTrue(runUntil(() -> shown() == 2 && pager.getCurrentItem() == 1));
        step(600);
        pager.computeScroll();
        // The landing and the click tracker belong to the ad on page 1, not to the ad before it.
        assertTrue(tapAndLanding().endsWith("/harbor"));
        assertTrue(runUntil(() -> listener.got(2) && hit("t/click?ad=harbor")));
    }

    @Test
    public void closeHidesAndUpdateRequestsOnlyWhileHidden() throws Exception {
        ViewGroup parts = show("img-1");
        assertTrue(runUntil(() -> listener.got(1)));
        // Pausing first keeps the refresh countdown from adding a request during these checks.
        ExampleHost.call(ad, 3);   // no countdown reload in between
        long before = requests("img-1");
        ExampleHost.call(ad, 5);
        seconds(2);
        assertEquals("update while shown does nothing", before, requests("img-1"));

        // Child 3 is the close button.
        parts.getChildAt(3).performClick();
        assertEquals(View.GONE, banner.getVisibility());
        // Closing reports id 4 and hits the close tracker.
        assertTrue(runUntil(() -> listener.got(4) && hit("t/close?ad=sunrise")));

        // Update while hidden loads a new ad even though the banner is still paused.
        ExampleHost.call(ad, 5);
        assertTrue(runUntil(() -> shown() == 2));
        // Exactly one new request, and the banner is visible again.
        assertEquals(before + 1, requests("img-1"));
        assertEquals(View.VISIBLE, banner.getVisibility());
    }

    @Test
    public void countdownReloadsPauseStopsResumeRestartsDestroyEnds() throws Exception {
        // n is the request count once show has sent its first request; start marks when the
        // countdown begins.
        long n = requests("img-1") + 1, start = SystemClock.uptimeMillis();
        show("img-1");   // the countdown starts with the first request
        assertTrue(runUntil(() -> listener.got(1)));
        // Steps to two seconds before the refresh interval ends, counted from start, so no reload
        // may have happened yet.
        step(start + (Constants.REFRESH_INTERVAL - 2) * 1000L - SystemClock.uptimeMillis());
        assertEquals(n, requests("img-1"));
        // The reload comes within the next steps and shows a second ad.
        assertTrue(runUntil(() -> requests("img-1") == n + 1 && shown() == 2));

        ExampleHost.call(ad, 3);
        // Two full intervals pass without a request while paused.
        seconds(2 * Constants.REFRESH_INTERVAL);
        assertEquals("paused", n + 1, requests("img-1"));
        ExampleHost.call(ad, 4);
        // After resume, one second short of a full interval there is still no reload, so resume
        // waits nearly a whole interval before reloading.
        seconds(Constants.REFRESH_INTERVAL - 1);
        assertEquals(n + 1, requests("img-1"));
        assertTrue(runUntil(() -> requests("img-1") == n + 2 && shown() == 3));

        // Destroy hides the banner; later updates and countdowns send nothing.
        ExampleHost.call(ad, 2);
        assertEquals(View.GONE, banner.getVisibility());
        ExampleHost.call(ad, 5);
        seconds(2 * Constants.REFRESH_INTERVAL);
        assertEquals("destroyed", n + 2, requests("img-1"));
        assertEquals(3, shown());
        // Destroy reports no close event.
        assertFalse(listener.got(4));
    }

    @Test
    public void unknownPlacementSendsServerCode() throws Exception {
        List<Object> messages = new ArrayList<>();
        // Captures the first argument of each callback, or null when there is none.
        listener.then = (id, args) -> messages.add(args.length > 0 ? args[0] : null);
        show("no-such-banner");
        assertTrue(runUntil(() -> listener.got(3)));
        // One more second shows that no further callbacks follow the error.
        seconds(1);
        assertEquals(List.of(3), listener.ids);
        // The error argument is the server's code as a string.
        assertEquals(List.of("1002"), messages);
        // No image was loaded for the failed placement.
        assertNull(((ImageView) ((ViewGroup) ((ViewGroup) banner).getChildAt(0)).getChildAt(0)).getDrawable());
    }
}
