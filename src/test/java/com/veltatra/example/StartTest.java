/*
 * Checks that, for each format in FORMATS, the factory bridge sends a request the server records
 * with the right slot type, size and app id. It also checks that the answer comes back as the
 * expected listener id. show goes through ExampleHost.show as the example host does and returns
 * listener.firstCalls, which fills in as callbacks arrive, so tests poll it with runUntil. The
 * IP-service test points the HTTP proxy port at a closed port to force a network failure, then
 * restores it in finally.
 */
package com.veltatra.example;

import static org.junit.Assert.*;

import com.veltatra.client.ads.internals.colors.AdConstants;
import com.veltatra.client.ads.internals.proto.MobileAdProto530.MobadsRequest;
import com.veltatra.client.ads.internals.utils.AdUtils;

import org.junit.Test;

import java.net.ServerSocket;
import java.util.List;
import java.util.Map;

/** The factory's splash, banner, interstitial and native bridges reach the stand-in ad server and get its answer back. */
public class StartTest extends HostTest {
    /** format, good placement, adslot_type (entity.AdType), width, height the SDK asks for, listener id of the answer. */
    static final Object[][] FORMATS = {
            {"splash", "img-1", 1, AdConstants.SPLASH_WIDTH, AdConstants.SPLASH_HEIGHT, 1},
            {"interstitial", "inter-1", 2, AdConstants.AD_WIDTH, AdConstants.AD_HEIGHT, 5},
            {"native", "native-2", 3, 0, 0, 1},
            {"banner", "img-3", 4, AdConstants.defaultWidth, AdConstants.defaultHeight, 1}};

    /** Shows the format as the example host does; returns the listener's first call of each id, by id. */
    Map<Integer, Object[]> show(String format, String placement) {
        PrintingListener listener = new PrintingListener(format);
        ExampleHost.show(format, placement, main, listener);
        return listener.firstCalls;
    }

    void assertRequest(Object[] f, String placement) {
        List<MobadsRequest> sent = server.adRequests();
        // Takes the first request the server got for this slot id; orElseThrow fails the test if
        // none was sent.
        MobadsRequest req = sent.stream().filter(r -> r.getAdslotId().equals(placement)).findFirst().orElseThrow();
        // Native asks for width and height 0, and the other formats ask for the sizes in
        // AdConstants.
        assertEquals(f[0] + " type", f[2], req.getAdslotType());
        assertEquals(f[0] + " width", f[3], req.getAdslotWidth());
        assertEquals(f[0] + " height", f[4], req.getAdslotHeight());
        assertEquals("example-app", req.getAppId());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void bridgesSendTheHostsRequestAndGetTheAnswer() throws Exception {
        // Interstitial answers with id 5 and the others with id 1, as in the last column of
        // FORMATS.
        for (Object[] f : FORMATS) {
            Map<Integer, Object[]> got = show((String) f[0], (String) f[1]);
            assertTrue(f[0] + " answered", runUntil(() -> got.containsKey((Integer) f[5])));
            assertRequest(f, (String) f[1]);
            // Native has no separate shown call: its id 1 carries the result Map with the two ads.
            if (f[0].equals("native")) {
                Map<String, Object> result = (Map<String, Object>) got.get(1)[0];
                assertEquals(200, result.get("errorCode"));
                assertEquals(2, ((List<?>) result.get("nativeAds")).size());
            }
            assertFalse(f[0] + " no error", got.containsKey(3));
        }
    }

    @Test
    public void ipServiceFailureGivesTheErrorCallback() throws Exception {
        AdUtils.getInstance().setIp(null);   // no address known yet: the IP service is asked first
        // Saved so finally can put it back for later tests.
        String port = System.getProperty("http.proxyPort");
        // Binding port 0 gets a free port, and closing the socket at once leaves nothing listening
        // there, so connections through it are refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        try {
            Map<Integer, Object[]> got = show("splash", "img-1");
            assertTrue(runUntil(() -> got.containsKey(3)));
            // The failure gives no shown callback.
            assertFalse(got.containsKey(1));
        } finally {
            System.setProperty("http.proxyPort", port);
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void unknownPlacementGivesTheErrorCallback() throws Exception {
        for (Object[] f : FORMATS) {
            // Builds placements such as unknown-splash that the server has no ad for.
            String placement = "unknown-" + f[0];
            Map<Integer, Object[]> got = show((String) f[0], placement);
            boolean nativeAd = f[0].equals("native");
            // Native reports errors inside its id 1 result Map; the other formats use id 3.
            assertTrue(f[0] + " error", runUntil(() -> got.containsKey(nativeAd ? 1 : 3)));
            // The request is still sent with the right slot type and size.
            assertRequest(f, placement);
            if (nativeAd) {
                Map<String, Object> result = (Map<String, Object>) got.get(1)[0];
                assertEquals(500, result.get("errorCode"));
                assertEquals(1, result.get("type"));
            } else {
                assertEquals("the server's error_code", "1002", got.get(3)[0]);
                assertFalse(f[0] + " not shown", got.containsKey(1));
            }
        }
    }
}
