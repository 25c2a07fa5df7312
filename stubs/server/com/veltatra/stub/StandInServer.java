/*
 * Parses one HTTP request per connection and answers it by host and path, building ads and landing
 * pages from the loaded placement properties. serve reads the request, answer picks a handler
 * (adResponse, videoResponse, landing, png, ranged CDN files or the tracking recorder), and serve
 * writes the returned Reply and closes the socket. The lists of ad requests, video forms and
 * tracking hits are shared between connection threads and whoever reads them, and the getters
 * always hand back copies. holdCdn and releaseCdn work together to stall or cut CDN answers, and
 * stop ends both the accept loop and any held requests.
 */
package com.veltatra.stub;

import com.veltatra.client.ads.internals.proto.MobileAdProto530.Ad;
import com.veltatra.client.ads.internals.proto.MobileAdProto530.MaterialMeta;
import com.veltatra.client.ads.internals.proto.MobileAdProto530.MobadsRequest;
import com.veltatra.client.ads.internals.proto.MobileAdProto530.MobadsResponse;
import com.veltatra.client.ads.internals.proto.MobileAdProto530.Tracking;
import com.veltatra.client.ads.internals.proto.MobileAdProto530.Tracking.TrackingEvent;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.*;

/**
 * Stand-in for every server the SDK calls (the real ones are out of reach): the ad server
 * (POST http://ad.ssp.api.example/api/def, MobadsRequest in, MobadsResponse out), the video ad
 * endpoint (POST http://ad.ssp.api.example/api/video, form in, JSON out), the IP service
 * (http://answer.game.example:9080/ip/), tracking URLs (track.ad.example, every hit recorded),
 * the download CDN and video files (cdn.ad.example), landing pages (land.ad.example) and
 * placeholder images (img.ad.example). It listens on 127.0.0.1 as the HTTP proxy of a run
 * (http.proxyHost=127.0.0.1, http.proxyPort=port) and answers by host and path. Ads come from
 * placements.properties beside this file.
 */
public class StandInServer {
    /**
     * Error codes sent back in the protobuf error_code field by adResponse and in the JSON code
     * field by videoResponse; a success JSON carries code 0.
     */
    static final int NO_SLOT = 1001, UNKNOWN_SLOT = 1002, WRONG_TYPE = 1003;
    /**
     * URL prefixes that generated ads point at; answer recognises the same hosts, so every URL
     * built from these is served by this class.
     */
    static final String TRACK = "http://track.ad.example/t/", IMG = "http://img.ad.example/img/",
            LAND = "http://land.ad.example/page/", CDN = "http://cdn.ad.example/";

    /**
     * Loaded once by the constructor and only read afterwards; keys are the slot id plus a suffix
     * (types, ads, status, expire) or "ad." plus ad name plus field.
     */
    private final Properties data = new Properties();
    /**
     * Copy-on-write because connection threads append while a test thread reads or clears; the
     * getters copy again, so callers never see later changes.
     */
    private final List<String> hits = new CopyOnWriteArrayList<>();
    private final List<MobadsRequest> adRequests = new CopyOnWriteArrayList<>();
    private final List<Map<String, String>> videoRequests = new CopyOnWriteArrayList<>();
    /**
     * One counter shared by ad and video answers, so ad keys stay unique across both, e.g. the
     * first two ads served are name-1 and name-2.
     */
    private final AtomicInteger seq = new AtomicInteger();
    private final Path apk;
    private ServerSocket socket;
    private ExecutorService pool;
    private volatile boolean verbose;

    public StandInServer() throws IOException {
        // The system properties stub.placements and stub.apk override the two default paths.
        this(Paths.get(System.getProperty("stub.placements", "stubs/server/placements.properties")),
                Paths.get(System.getProperty("stub.apk", "target/stub-app.apk")));
    }

    public StandInServer(Path placements, Path apk) throws IOException {
        // A missing or unreadable placements file makes the constructor throw; the apk path, by
        // contrast, is only checked when an apk is requested.
        try (Reader r = Files.newBufferedReader(placements, StandardCharsets.UTF_8)) {
            data.load(r);
        }
        this.apk = apk;
    }

    public int start() throws IOException {
        // Port 0 lets the system pick a free port, which is the returned value.
        return start(0);
    }

    public synchronized int start(int port) throws IOException {
        // Bound to the loopback address only, with a backlog of 50.
        socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        // Daemon threads keep the pool from holding the JVM open once the caller finishes.
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in");
            t.setDaemon(true);
            return t;
        });
        // The accept loop itself runs on the pool and gives each connection its own pooled thread,
        // so a held CDN answer never blocks other requests; closing the socket makes accept throw
        // and the loop return.
        pool.execute(() -> {
            while (!socket.isClosed()) {
                try {
                    Socket s = socket.accept();
                    pool.execute(() -> serve(s));
                } catch (IOException e) {
                    return;
                }
            }
        });
        return socket.getLocalPort();
    }

    public synchronized void stop() {
        try {
            if (socket != null) socket.close();
        } catch (IOException ignored) {
        }
        // shutdownNow interrupts threads waiting on a CDN hold; their await throws, serve's catch
        // takes it, and the connection closes.
        if (pool != null) pool.shutdownNow();
    }

    public void setVerbose(boolean verbose) { this.verbose = verbose; }

    /** Every tracking URL hit so far (absolute, as requested), oldest first. */
    public List<String> hits() { return new ArrayList<>(hits); }

    public void clearHits() { hits.clear(); }

    private volatile CountDownLatch cdnHold;

    /** Holds the CDN's answers until releaseCdn(); a file answer sends half its body first and then drops the connection (a lost network). */
    public void holdCdn() { cdnHold = new CountDownLatch(1); }

    /**
     * The field is cleared before the latch is counted down, so a request arriving after release
     * reads null and is not held.
     */
    public void releaseCdn() { CountDownLatch l = cdnHold; cdnHold = null; if (l != null) l.countDown(); }

    public List<MobadsRequest> adRequests() { return new ArrayList<>(adRequests); }

    public List<Map<String, String>> videoRequests() { return new ArrayList<>(videoRequests); }

    private void serve(Socket s) {
        // All three resources close at the end, which ends the connection after exactly one reply.
        try (s; InputStream in = new BufferedInputStream(s.getInputStream()); OutputStream out = s.getOutputStream()) {
            // At end of stream readLine gives an empty string, so line has a single element and
            // line[1] throws; like every other exception here it is caught below and the
            // connection closes with no reply.
            String[] line = readLine(in).split(" ");
            Map<String, String> headers = new HashMap<>();
            for (String h = readLine(in); !h.isEmpty(); h = readLine(in)) {
                int c = h.indexOf(':');
                // Header names are lower-cased so lookups such as host, range and content-length
                // ignore case; a repeated header keeps only its last value.
                if (c > 0) headers.put(h.substring(0, c).trim().toLowerCase(Locale.ROOT), h.substring(c + 1).trim());
            }
            byte[] body = readBody(in, headers);
            String target = line[1], host = headers.getOrDefault("host", "");
            // A proxy request carries an absolute target, e.g. GET with an absolute URL ending in
            // /api/def?x=1 gives host from the URL and target "/api/def?x=1"; otherwise the Host
            // header supplies the host.
            if (target.startsWith("http://")) {
                int p = target.indexOf('/', 7);
                host = target.substring(7, p < 0 ? target.length() : p);
                target = p < 0 ? "/" : target.substring(p);
            }
            // A trailing port is dropped so host matching in answer never depends on it.
            host = host.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
            if (verbose) System.out.println("[stand-in] " + line[0] + " " + (line[1].startsWith("http://") ? line[1] : "http://" + host + target));
            Reply r = answer(line[0], host, target, headers, body, s.getInetAddress().getHostAddress());
            // The hold is read once per request; a later holdCdn does not affect a request already
            // past this point.
            CountDownLatch hold = host.equals("cdn.ad.example") ? cdnHold : null;
            // Only successful non-HEAD CDN answers are cut; an error or HEAD answer instead waits
            // for release before anything is written.
            boolean cut = hold != null && r.code < 300 && !"HEAD".equals(line[0]);
            if (hold != null && !cut) hold.await();
            StringBuilder head = new StringBuilder("HTTP/1.1 " + r.code + (r.code < 300 ? " OK" : " Error") + "\r\n");
            r.headers.put("Content-Type", r.type);
            // Content-Length always states the full body length, so a cut answer reaches the
            // client as a short body followed by a closed connection.
            r.headers.put("Content-Length", String.valueOf(r.body.length));
            r.headers.put("Connection", "close");
            r.headers.forEach((k, v) -> head.append(k).append(": ").append(v).append("\r\n"));
            out.write(head.append("\r\n").toString().getBytes(StandardCharsets.ISO_8859_1));
            // For a cut answer of 4096 bytes, 2048 are written and flushed, then the thread waits
            // for release before the socket closes.
            if (!"HEAD".equals(line[0])) out.write(r.body, 0, cut ? r.body.length / 2 : r.body.length);
            out.flush();
            if (cut) hold.await();
        } catch (Exception e) {
            if (verbose) System.out.println("[stand-in] " + e);
        }
    }

    private Reply answer(String method, String host, String target, Map<String, String> headers, byte[] body, String caller) throws IOException {
        int q = target.indexOf('?');
        String path = q < 0 ? target : target.substring(0, q);
        // Checked before the host switch, so every host answers this path with the recorded hits,
        // one per line.
        if (path.equals("/_hits")) return text(200, String.join("\n", hits) + "\n");
        switch (host) {
            case "ad.ssp.api.example":
                if (path.equals("/api/def") && method.equals("POST")) return adResponse(body);
                if (path.equals("/api/video") && method.equals("POST")) return videoResponse(body);
                break;
            case "answer.game.example":
                // Replies with the connecting client's address as this socket sees it.
                if (path.startsWith("/ip")) return text(200, caller);
                break;
            case "track.ad.example":
                // Every path and query on the tracking host is recorded in full and answered with
                // an empty 200, so macros left unfilled by the SDK show up verbatim in hits.
                hits.add("http://" + host + target);
                return text(200, "");
            case "img.ad.example":
                // /img/<name>_<w>x<h>.png: a plain PNG of that size, its colour from the name
                String[] m = path.replaceFirst("^/img/(.+)_(\\d+)x(\\d+)\\.png$", "$1 $2 $3").split(" ");
                // Example: a path ending in foo_300x200.png gives name foo at 300 by 200; a path
                // that does not match leaves the string unchanged, which split gives other than
                // three parts, so it falls through to 404. Sides are capped at 2048 and the colour
                // comes from the name's hash code.
                if (m.length == 3) return new Reply(200, "image/png", png(Math.min(Integer.parseInt(m[1]), 2048), Math.min(Integer.parseInt(m[2]), 2048), m[0].hashCode()));
                break;
            case "land.ad.example":
                // The ad name is the last path segment, and a page exists only for an ad that has
                // a title property.
                String ad = path.substring(path.lastIndexOf('/') + 1);
                if (data.getProperty("ad." + ad + ".title") != null) return new Reply(200, "text/html; charset=UTF-8", landing(ad).getBytes(StandardCharsets.UTF_8));
                break;
            case "cdn.ad.example":
                // only the files cdn.files lists are served; any other answers 404
                String file = path.substring(path.lastIndexOf('/') + 1);
                if (!list("cdn.files").contains(file)) break;
                // Only an exact match serves: a path ending in /apk/x.apk with x.apk listed is
                // served, a deeper path with the same file name is not. The apk file is read from
                // disk on each request, and the generated archive is used when that file is
                // absent.
                if (path.equals("/apk/" + file))
                    return ranged(Files.exists(apk) ? Files.readAllBytes(apk) : zip(file), "application/vnd.android.package-archive", headers.get("range"));
                if (path.equals("/video/" + file)) return ranged(video(file), "video/mp4", headers.get("range"));
                break;
        }
        return text(404, "not found: " + host + path);
    }

    private Reply adResponse(byte[] body) {
        MobadsRequest req;
        try {
            // A body that does not parse is answered with 400 and is not recorded.
            req = MobadsRequest.parseFrom(body);
        } catch (IOException e) {
            return text(400, "not a MobadsRequest");
        }
        adRequests.add(req);
        String slot = req.getAdslotId();
        MobadsResponse.Builder res = MobadsResponse.newBuilder();
        String types = data.getProperty(slot + ".types");
        // A configured status wins over every other check; the request has already been recorded,
        // and the reply is plain text with that HTTP code. A non-numeric status makes parseInt
        // throw, and serve then closes without a reply.
        if (data.getProperty(slot + ".status") != null) return text(Integer.parseInt(data.getProperty(slot + ".status")), "failing placement " + slot);
        if (slot.isEmpty()) return proto(res.setErrorCode(NO_SLOT));
        if (types == null) return proto(res.setErrorCode(UNKNOWN_SLOT));
        // The slot's types property is a comma list of numeric slot types, matched exactly against
        // the request's type.
        if (!Arrays.asList(types.split(",")).contains(String.valueOf(req.getAdslotType()))) return proto(res.setErrorCode(WRONG_TYPE));
        // expiration_time is a Unix time in seconds (the SDK compares it, times 1000, with currentTimeMillis)
        if (data.getProperty(slot + ".expire") != null)
            res.setExpirationTime((int) (System.currentTimeMillis() / 1000 + Integer.parseInt(data.getProperty(slot + ".expire"))));
        // Size: the slot's own, else this type's default (1 splash, 2 interstitial, 3 native, 4 banner)
        int type = req.getAdslotType(), w = req.getAdslotWidth(), h = req.getAdslotHeight();
        if (w == 0 || h == 0) {
            // Index 0 covers type 0 and any type above 4 uses the last entry; e.g. type 2 with no
            // size given becomes 1080 by 1920, and type 7 becomes 640 by 100.
            w = new int[]{640, 1080, 600, 1280, 640}[Math.min(type, 4)];
            h = new int[]{100, 1920, 500, 720, 100}[Math.min(type, 4)];
        }
        for (String name : list(slot + ".ads")) {
            String key = name + "-" + seq.incrementAndGet();
            // Builds each tracking URL from the event name plus this ad's key and slot, so hits
            // can be traced back to one served ad.
            java.util.function.Function<String, String> t = e -> TRACK + e + "?ad=" + key + "&slot=" + slot;
            String apkName = data.getProperty("ad." + name + ".apk");
            // Recognised entries are desc, img, icon, tracking and meta; each drops that part of
            // the ad.
            List<String> omit = list("ad." + name + ".omit");
            MaterialMeta.Builder meta = MaterialMeta.newBuilder()
                    .setCreativeType(MaterialMeta.CreativeType.IMAGE)
                    .setInteractionType(apkName != null ? MaterialMeta.InteractionType.DOWNLOAD : MaterialMeta.InteractionType.SURFING)
                    .setClickUrl(apkName != null ? CDN + "apk/" + apkName : LAND + name)
                    .setTitle(prop(name, "title")).setBrandName(prop(name, "brand"))
                    .setMaterialWidth(w).setMaterialHeight(h)
                    .addWinNoticeUrl(t.apply("win"));
            if (!omit.contains("desc")) meta.addDescription(prop(name, "desc"));
            if (!omit.contains("img")) meta.addImageSrc(IMG + name + "_" + w + "x" + h + ".png");
            if (!omit.contains("icon")) meta.addIconSrc(IMG + name + "-icon_128x128.png");
            Ad.Builder ad = Ad.newBuilder().setAdKey(key);
            // Exposure, click and close URLs go only when tracking is not omitted; the click URL
            // carries the SDK's coordinate and click-id macros.
            if (!omit.contains("tracking")) ad
                    .addAdTracking(track(TrackingEvent.AD_EXPOSURE, t.apply("show")))
                    .addAdTracking(track(TrackingEvent.AD_CLICK, t.apply("click") + "&dx=${DOWN_X}&dy=${DOWN_Y}&ux=${UP_X}&uy=${UP_Y}&cid=${CLICKID}"))
                    .addAdTracking(track(TrackingEvent.AD_CLOSE, t.apply("close")));
            if (apkName != null) {
                // A missing size gives 0, and a non-numeric one throws out of answer, so serve
                // sends no reply.
                meta.setAppPackage(prop(name, "pkg")).setAppSize(Integer.parseInt(data.getProperty("ad." + name + ".size", "0")));
                // EnumSet.range covers APP_AD_DOWNLOAD through APP_AD_ACTIVE inclusive in
                // declaration order, each given a URL named after the lower-cased event; these are
                // added even when tracking is omitted.
                for (TrackingEvent e : EnumSet.range(TrackingEvent.APP_AD_DOWNLOAD, TrackingEvent.APP_AD_ACTIVE))
                    ad.addAdTracking(track(e, t.apply(e.name().toLowerCase(Locale.ROOT)) + "&cid=${CLICKID}"));
            }
            // With meta omitted the ad goes out with its key and tracking but no material at all.
            res.addAds(omit.contains("meta") ? ad : ad.addMetaGroup(meta));
        }
        return proto(res);
    }

    private Reply videoResponse(byte[] body) {
        Map<String, String> form = new LinkedHashMap<>();
        // Values are kept as sent, without percent-decoding; a key without '=' is skipped and a
        // repeated key keeps its last value.
        for (String kv : new String(body, StandardCharsets.UTF_8).split("&")) {
            int e = kv.indexOf('=');
            if (e > 0) form.put(kv.substring(0, e), kv.substring(e + 1));
        }
        videoRequests.add(form);
        String slot = form.getOrDefault("videoKey", ""), types = data.getProperty(slot + ".types");
        List<String> ads = list(slot + ".ads");
        // The literal string null counts as an empty placement, as does a missing videoKey; every
        // outcome is HTTP 200 with the result in the JSON code.
        if (slot.isEmpty() || slot.equals("null")) return json(NO_SLOT, "empty placement", null);
        if (types == null) return json(UNKNOWN_SLOT, "unknown placement " + slot, null);
        // The types property must be exactly video, and only the slot's first ad is ever served.
        if (!types.equals("video") || ads.isEmpty()) return json(WRONG_TYPE, "no video ad for " + slot, null);
        String name = ads.get(0), key = name + "-" + seq.incrementAndGet(), t = TRACK + "video/";
        // With click=1 the ad plays for 1 and lands on the landing page; otherwise it plays for 2
        // and lands on the CDN apk URL.
        boolean info = "1".equals(data.getProperty("ad." + name + ".click"));
        StringBuilder map = new StringBuilder();
        // event code -> tracking URL (the macros are the SDK's to fill)
        String[][] events = {{"101000", "start", ""}, {"101002", "complete", "&p=${PROGRESS}&s=${SLOT_ID}&a=${ANDROID_ID}"},
                {"101009", "close", "&p=${PROGRESS}"}, {"101052", "replay", ""}, {"100", "landing", ""}, {"2", "landclose", ""},
                {"0", "click", "&dx=${DOWN_X}&dy=${DOWN_Y}&ux=${UP_X}&uy=${UP_Y}"}};
        // Builds a JSON object of event code to a one-element URL array, each URL carrying the ad
        // key, slot and the event's extra macros, comma-separated after the first entry.
        for (String[] e : events) map.append(map.length() == 0 ? "" : ",").append(quote(e[0]))
                .append(":[").append(quote(t + e[1] + "?ad=" + key + "&slot=" + slot + e[2])).append("]");
        String ad = "{\"adKey\":" + quote(key) + ",\"videoUrl\":" + quote(CDN + "video/" + prop(name, "video"))
                + ",\"coverUrl\":" + quote(IMG + name + "_1280x720.png") + ",\"videoWidth\":3,\"videoHeight\":720,\"autoPlay\":true"
                + ",\"playDuration\":" + (info ? 1 : 2) + ",\"deepLink\":" + quote(LAND + name)
                + ",\"landingPage\":" + quote(info ? LAND + name : CDN + "apk/" + prop(name, "apk"))
                + ",\"packageName\":" + quote(prop(name, "pkg")) + ",\"apkName\":" + quote(prop(name, "apk").replaceFirst("\\.apk$", ""))
                + ",\"trackingUrlMap\":{" + map + "}}";
        return json(0, "ok", ad);
    }

    private String landing(String ad) {
        String game = data.getProperty("ad." + ad + ".game");
        // The button only appears for ads with a game property, whose value is placed unquoted as
        // the first argument of the page's startGame call.
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + prop(ad, "title") + "</title>"
                + "<script>function cssAnimation(){} function cssAnimationHide(){}</script></head><body>"
                + "<h1>" + prop(ad, "title") + "</h1><p>" + prop(ad, "desc") + "</p>"
                + "<img src=\"" + IMG + ad + "_640x360.png\">"
                + (game == null ? "" : "<button onclick=\"AdSdk.startGame(" + game
                + ", 0, 'app', 'key', 'third', 'Demo', 'com.veltatra.demoapp', 'device', 'http://track.ad.example/t/game?ad=" + ad + "')\">Play</button>")
                + "</body></html>";
    }

    private Reply ranged(byte[] all, String type, String range) {
        // Without a bytes= range the whole body goes out with 200.
        if (range == null || !range.startsWith("bytes=")) return new Reply(200, type, all);
        String[] r = range.substring(6).split("-", -1);
        // Example on 4096 bytes: bytes=100- gives 100..4095, bytes=0-99 gives 0..99, and an end
        // past the body is capped at 4095. A range with an empty start makes parseInt throw, and
        // serve then closes without a reply.
        int from = Integer.parseInt(r[0]), to = r[1].isEmpty() ? all.length - 1 : Math.min(Integer.parseInt(r[1]), all.length - 1);
        if (from >= all.length) return text(416, "range");
        Reply reply = new Reply(206, type, Arrays.copyOfRange(all, from, to + 1));
        reply.headers.put("Content-Range", "bytes " + from + "-" + to + "/" + all.length);
        return reply;
    }

    private List<String> list(String key) {
        List<String> out = new ArrayList<>();
        // A missing key gives an empty list; entries are trimmed and blank ones dropped.
        for (String s : data.getProperty(key, "").split(",")) if (!s.trim().isEmpty()) out.add(s.trim());
        return out;
    }

    /**
     * A missing field gives an empty string, so responses never carry null text.
     */
    private String prop(String ad, String field) { return data.getProperty("ad." + ad + "." + field, ""); }

    private static Tracking.Builder track(TrackingEvent e, String url) {
        return Tracking.newBuilder().setTrackingEvent(e).addTrackingUrl(url);
    }

    private static Reply proto(MobadsResponse.Builder res) {
        return new Reply(200, "application/x-protobuf", res.build().toByteArray());
    }

    private static Reply json(int code, String message, String ad) {
        String s = "{\"code\":" + code + ",\"message\":" + quote(message) + (ad == null ? "" : ",\"ad\":" + ad) + "}";
        return new Reply(200, "application/json; charset=UTF-8", s.getBytes(StandardCharsets.UTF_8));
    }

    private static String quote(String s) {
        // Escapes only backslashes and double quotes.
        return "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }

    private static Reply text(int code, String s) {
        return new Reply(code, "text/plain; charset=UTF-8", s.getBytes(StandardCharsets.UTF_8));
    }

    /** A solid-colour RGB PNG. */
    static byte[] png(int w, int h, int rgb) throws IOException {
        // Each row starts with a zero filter byte followed by RGB triples; only the low 24 bits of
        // rgb are used.
        byte[] row = new byte[1 + 3 * w];
        for (int x = 0; x < w; x++) {
            row[1 + 3 * x] = (byte) (rgb >> 16);
            row[2 + 3 * x] = (byte) (rgb >> 8);
            row[3 + 3 * x] = (byte) rgb;
        }
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
            // The same row is compressed once per image line, so the data size grows with width
            // times height before compression.
            for (int y = 0; y < h; y++) z.write(row);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        // Width and height as big-endian ints, then bit depth 8, colour type 2 (truecolour) and
        // zero compression, filter and interlace methods.
        chunk(out, "IHDR", new byte[]{(byte) (w >> 24), (byte) (w >> 16), (byte) (w >> 8), (byte) w,
                (byte) (h >> 24), (byte) (h >> 16), (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0});
        chunk(out, "IDAT", raw.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        CRC32 crc = new CRC32();
        // The CRC covers the chunk type and data but not the length, as PNG requires.
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(data);
        d.writeInt(data.length);
        d.writeBytes(type);
        d.write(data);
        d.writeInt((int) crc.getValue());
    }

    /** Without the aapt-built stub app (target/stub-app.apk), a small archive stands in for the apk. */
    private static byte[] zip(String name) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(b)) {
            z.putNextEntry(new ZipEntry("assets/readme.txt"));
            z.write(("placeholder for " + name).getBytes(StandardCharsets.UTF_8));
        }
        return b.toByteArray();
    }

    /** A few KB of bytes behind an mp4 'ftyp' box: something to fetch and cache, not to decode. */
    private static byte[] video(String name) {
        // The rest of the 4096 bytes stays zero; the file name is appended after the header, so
        // each file's bytes differ.
        byte[] b = new byte[4096];
        byte[] head = ("\0\0\0\u0018ftypmp42\0\0\0\0mp42isom" + name).getBytes(StandardCharsets.ISO_8859_1);
        System.arraycopy(head, 0, b, 0, head.length);
        return b;
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        // Bytes map one-to-one to chars, carriage returns are dropped, and the line ends at a
        // newline or end of stream.
        for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) if (c != '\r') sb.append((char) c);
        return sb.toString();
    }

    private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
            // Each chunk is a hex size line, the data, then a line break consumed by readLine; the
            // zero-size chunk ends the loop, and one more line is read for the blank line after
            // it.
            for (int n = Integer.parseInt(readLine(in).trim(), 16); n > 0; n = Integer.parseInt(readLine(in).trim(), 16)) {
                b.write(in.readNBytes(n));
                readLine(in);
            }
            readLine(in);
        } else if (headers.containsKey("content-length")) {
            // With neither chunked encoding nor a length the body is empty.
            b.write(in.readNBytes(Integer.parseInt(headers.get("content-length"))));
        }
        return b.toByteArray();
    }

    static final class Reply {
        final int code;
        final String type;
        final byte[] body;
        /**
         * Handlers may add headers such as Content-Range; serve then adds type, length and
         * Connection: close after them.
         */
        final Map<String, String> headers = new LinkedHashMap<>();

        Reply(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }

    /** Standalone: java ... com.veltatra.stub.StandInServer [port]; then run with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=port. */
    public static void main(String[] args) throws IOException {
        StandInServer server = new StandInServer();
        server.setVerbose(true);
        int port = server.start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("stand-in listening on 127.0.0.1:" + port + " (tracking hits: http://127.0.0.1:" + port + "/_hits)");
        try {
            // Blocks until the thread is interrupted, after which the server is stopped.
            Thread.currentThread().join();
        } catch (InterruptedException e) {
            server.stop();
        }
    }
}
