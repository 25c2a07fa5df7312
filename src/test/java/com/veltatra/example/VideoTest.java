/*
 * Plays video ads end to end. open loads a placement through ExampleHost.show and waits for either
 * ExampleRun.host (the HostActivity the SDK starts) or the error id 6. The listener's calls are
 * stored in calls as id plus first argument, which arg and count read. Every MediaPlayer
 * Robolectric creates is kept in players. Pages, installed through @Config, remembers the last
 * non-javascript URL each WebView loaded, so page can check landing pages. open resets calls,
 * listener and host, so a later open in the same test starts fresh.
 */
package com.veltatra.example;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.veltatra.client.ads.internals.adviews.video.CloseView;
import com.veltatra.client.ads.internals.adviews.video.DownloadInfoPageView;
import com.veltatra.client.ads.internals.adviews.video.DownloadTipView;
import com.veltatra.client.ads.internals.adviews.video.LandingPageView;
import com.veltatra.client.ads.internals.adviews.video.NetPromptView;
import com.veltatra.client.ads.internals.storage.AdServiceRegistry;

import cn.gloud.pa.PA;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Factory id 8 loads a video ad, the host activity (factory id 6) plays it: end, close, errors, replay, clicks, cloud game. */
@Config(shadows = VideoTest.Pages.class)
public class VideoTest extends HostTest {
    /**
     * Replaced by each open; arg and count read the current list.
     */
    List<Object[]> calls;
    /**
     * Never cleared, so tests take the last entry for the latest player.
     */
    final List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<>();
    PrintingListener listener;
    /**
     * Null when no activity started, as for an unknown placement.
     */
    HostActivity host;

    /** Keeps the page a WebView loaded (Robolectric's last URL is the javascript: call that follows). */
    @Implements(WebView.class)
    public static class Pages extends ShadowWebView {
        String page;

        @Implementation
        @Override
        protected void loadUrl(String url) {
            // javascript: calls are skipped so page keeps the document the view shows.
            if (!url.startsWith("javascript:")) page = url;
            super.loadUrl(url);
        }
    }

    /** Loads the placement through factory id 8 and starts the host activity the SDK asks for. */
    void open(String placement) throws Exception {
        // Re-set on every open; each created player's shadow is added to players.
        ShadowMediaPlayer.setCreateListener((p, s) -> players.add(s));
        // mine is captured by the hook so calls from an earlier open can never land in a later
        // open's list.
        List<Object[]> mine = calls = new CopyOnWriteArrayList<>();
        listener = new PrintingListener("video");
        // Only the first argument is kept, or null for calls without arguments.
        listener.then = (id, args) -> mine.add(new Object[]{id, args.length > 0 ? args[0] : null});
        // Cleared first so the wait below sees this open's activity, not a previous one.
        ExampleRun.host = null;
        ExampleHost.show("video", placement, main, listener);
        // runUntil's result is not asserted, so host stays null when only the error came.
        runUntil(() -> ExampleRun.host != null || listener.got(6));
        host = ExampleRun.host;
    }

    Object arg(int id) {
        // reduce keeps the last match, so this is the newest argument for the id, or null if it
        // never came.
        return calls.stream().filter(c -> c[0].equals(id)).reduce((a, b) -> b).map(c -> c[1]).orElse(null);
    }

    long count(int id) {
        return calls.stream().filter(c -> c[0].equals(id)).count();
    }

    View content() {
        // The view set on the activity's content frame; it changes from the player to the landing
        // page.
        return ((ViewGroup) host.findViewById(android.R.id.content)).getChildAt(0);
    }

    static String page(WebView w) {
        return ((Pages) Shadow.extract(w)).page;
    }

    static String source(ShadowMediaPlayer p) throws Exception {
        // Reads DataSource's dataSource field by reflection to get the source string the player
        // was given.
        return (String) field(DataSource.class, "dataSource").get(p.getDataSource());
    }

    /** Confirms the not-on-Wi-Fi prompt and returns the intent handed to the download service (not started here). */
    Intent confirmDownload() {
        NetPromptView prompt = find(content(), NetPromptView.class);
        assertNotNull("asks before downloading off Wi-Fi", prompt);
        // Clicks the prompt's second child and idles the main looper so the prompt goes and the
        // service start is recorded.
        prompt.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(find(content(), NetPromptView.class));
        // Robolectric only records the service intent; nothing runs it.
        return shadowOf(app).getNextStartedService();
    }

    void playToLanding() throws Exception {
        // The landing page replaces the player once the video ends.
        assertTrue(runUntil(() -> content() instanceof LandingPageView));
    }

    @Test
    public void loadPlayEnd() throws Exception {
        open("video-1");
        // The newest video request must name the placement as videoKey.
        assertEquals("video-1", server.videoRequests().get(server.videoRequests().size() - 1).get("videoKey"));
        // Id 9 carries the ad key, which is also the host activity's videoAdKey extra.
        String key = (String) arg(9);
        assertEquals(key, host.getIntent().getStringExtra("videoAdKey"));
        TextView countdown = (TextView) find(content(), CloseView.class).getChildAt(0);
        // After 100 ms the countdown shows 3 seconds left; it then ticks to 2 and 1.
        step(100);
        assertEquals("remaining seconds", "3", countdown.getText().toString());
        assertTrue(runUntil(() -> listener.got(3) && hit("/video/start?")));
        // A single MediaPlayer serves the whole play.
        assertEquals("the source is prepared once", 1, players.size());
        assertTrue(runUntil(() -> "2".equals(countdown.getText().toString())));
        assertTrue(runUntil(() -> "1".equals(countdown.getText().toString())));

        playToLanding();
        assertEquals("http://land.ad.example/page/trailer", page(((LandingPageView) content()).getLandingView()));
        // Id 4 carries false on a first play; replay sends true.
        assertEquals(false, arg(4));
        // The complete hit reports the key, the slot and p=3, matching the three-second countdown.
        assertTrue(runUntil(() -> hit("/video/complete?ad=" + key + "&slot=video-1&p=3") && hit("/video/landing?")));
        assertEquals(1, hits("/video/start?"));
        assertEquals(1, count(3));
        // Reaching the landing page does not finish the activity.
        assertFalse(host.isFinishing());
    }

    @Test
    public void closeDuringPlayAndLoadOrPlaybackErrors() throws Exception {
        open("video-1");
        String key = (String) arg(9);
        CloseView close = find(content(), CloseView.class);
        // Waits until 1 second is left so progress is at least 1.
        assertTrue(runUntil(() -> "1".equals(((TextView) close.getChildAt(0)).getText().toString())));
        close.getChildAt(1).performClick();
        // Id 5 carries the progress at close, and the close hit reports the same value as p.
        int progress = (Integer) arg(5);
        assertTrue(progress >= 1);
        assertTrue(host.isFinishing());
        assertTrue(runUntil(() -> hit("/video/close?ad=" + key + "&slot=video-1&p=" + progress)));

        // A video that fails to load or play gives id 6, finishes the activity and never sends id
        // 4.
        open("video-bad");
        assertTrue(runUntil(() -> listener.got(6)));
        assertNotNull(arg(6));
        assertTrue(host.isFinishing());
        assertFalse(listener.got(4));

        // An unknown placement fails before any activity starts, so host stays null and id 6 names
        // the placement.
        open("nope");
        assertNull(host);
        assertEquals("unknown placement nope", arg(6));

        // recreated after a process restart: no cached ad for its key, so nothing plays, and no crash
        Intent again = new Intent(app, HostActivity.class).putExtra("videoAdKey", "gone");
        assertNull(find(Robolectric.buildActivity(HostActivity.class, again).setup().get().findViewById(android.R.id.content), CloseView.class));
    }

    @Test
    public void replayPlaysFromDiskWithoutTracking() throws Exception {
        open("video-1");
        playToLanding();
        String video = "http://cdn.ad.example/video/trailer.mp4";
        // Waits until the URL rewriter maps the video to a local file, so the replay can play from
        // disk.
        assertTrue(runUntil(() -> AdServiceRegistry.getInstance(app).getUrlRewriter().rewriteUrl(video).startsWith("file:")));
        ((LandingPageView) content()).getChildAt(2).performClick();
        // Idling lets the player view replace the landing page before its CloseView is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(find(content(), CloseView.class));
        // The newest player got the file: URL, not the CDN one.
        assertTrue(source(players.get(players.size() - 1)).startsWith("file:"));
        playToLanding();
        assertEquals(true, arg(4));
        assertTrue(runUntil(() -> hit("/video/replay?")));
        // Half a second more lets any extra tracking hit arrive before the counts.
        step(500);
        // Replay adds only its own replay hit; start, complete and landing stay at one each.
        for (String e : new String[]{"start", "complete", "landing", "replay"}) assertEquals(e, 1, hits("/video/" + e + "?"));
        // Id 3 is not sent again on replay.
        assertEquals(1, count(3));
    }

    @Test
    public void clickTypes() throws Exception {
        // type 2 on the player: the click with its points, the prompt off Wi-Fi, the download service; the ad stays
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        open("video-1");
        String key = (String) arg(9);
        assertTrue(runUntil(() -> listener.got(3)));
        // Touching the DownloadTipView is the type 2 click.
        touch(find(content(), DownloadTipView.class), 5, 6, 7, 8);
        Intent service = confirmDownload();
        assertEquals(HostService.class.getName(), service.getComponent().getClassName());
        assertEquals(key, service.getStringExtra("downloadAdKey"));
        assertEquals("http://cdn.ad.example/apk/trailer.apk", service.getStringExtra("downloadUrl"));
        assertEquals("trailer.apk", service.getStringExtra("downloadAppName"));
        // comeFrom 14 marks the player's click; the landing page's download below gives 12.
        assertEquals(14, service.getIntExtra("comeFrom", 0));
        // Id 8 reports the download click.
        assertTrue(listener.got(8));
        assertFalse(host.isFinishing());
        assertTrue(runUntil(() -> hit("/video/click?ad=" + key + "&slot=video-1&dx=5&dy=6&ux=7&uy=8")));

        // the landing page's download: the same, then the ad closes (id 7)
        open("video-1");
        String key2 = (String) arg(9);
        playToLanding();
        WebView web = ((LandingPageView) content()).getLandingView();
        touch(web, 9, 10, 11, 12);
        // Fires the WebView's download listener directly, as if the page started the APK download.
        shadowOf(web).getDownloadListener().onDownloadStart("http://cdn.ad.example/apk/trailer.apk", "", "", "", 0);
        shadowOf(Looper.getMainLooper()).idle();
        service = confirmDownload();
        assertEquals(key2, service.getStringExtra("downloadAdKey"));
        assertEquals(12, service.getIntExtra("comeFrom", 0));
        assertTrue(listener.got(8));
        // Id 7 with true comes before the activity finishes.
        assertEquals(true, arg(7));
        assertTrue(host.isFinishing());
        assertTrue(runUntil(() -> hit("/video/click?ad=" + key2 + "&slot=video-1&dx=9&dy=10&ux=11&uy=12")));

        // type 1: the info page over the paused video; its close resumes it
        open("video-info");
        String key3 = (String) arg(9);
        assertTrue(runUntil(() -> listener.got(3)));
        ShadowMediaPlayer player = players.get(players.size() - 1);
        // The same touch on a type 1 ad opens the info page instead of a download.
        touch(find(content(), DownloadTipView.class), 1, 2, 3, 4);
        DownloadInfoPageView info = find(content(), DownloadInfoPageView.class);
        assertEquals(View.VISIBLE, info.getVisibility());
        assertEquals("http://land.ad.example/page/teaser", page(find(info, WebView.class)));
        assertEquals(ShadowMediaPlayer.State.PAUSED, player.getState());
        // Four seconds paused without id 4 shows playback did not run on to the end.
        step(4000);
        assertFalse(listener.got(4));
        assertTrue(runUntil(() -> hit("/video/click?ad=" + key3 + "&slot=video-info&dx=1&dy=2&ux=3&uy=4")));
        // Its second child closes the page and restarts the player.
        info.getChildAt(1).performClick();
        assertEquals(View.GONE, info.getVisibility());
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
        // Resumed playback still reaches the landing page.
        playToLanding();
    }

    @Test
    public void cloudGameFromLandingPage() throws Exception {
        open("video-1");
        playToLanding();
        // The object the landing page exposes to JavaScript under the name AdSdk.
        Object sdk = shadowOf(((LandingPageView) content()).getLandingView()).getJavascriptInterface("AdSdk");
        // Found by name; setAccessible lets reflection call it even if the declaring class is not
        // public.
        Method startGame = Arrays.stream(sdk.getClass().getMethods()).filter(m -> m.getName().equals("startGame")).findFirst().get();
        startGame.setAccessible(true);
        // Game id 7 and mode 0 come first; "app" and the last URL come back as the config's appID
        // and notifyURL.
        startGame.invoke(sdk, 7, 0, "app", "key", "third", "Demo", "com.veltatra.demoapp", "device", "http://notify.example/n");
        shadowOf(Looper.getMainLooper()).idle();
        // The game switches the activity to landscape.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, host.getRequestedOrientation());
        PA game = PA.current();
        assertTrue(game.isRunning());
        assertEquals(7, game.getGameId());
        assertEquals("app", game.getConfig().appID);
        assertEquals("http://notify.example/n", game.getConfig().notifyURL);
        assertFalse(host.isFinishing());
        // exit posts the exit callback to the UI thread; idling runs it, and that callback
        // finishes the activity.
        game.exit();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(host.isFinishing());
    }
}
