/*
 * Drives the SDK from the host side. factory() loads the bridge class by name once and caches it.
 * Every SDK operation after that is a Map.put whose key is an integer operation id and whose value
 * is the argument array, and put's return value is the result. init must run before show, because
 * it sends the app settings and the host's activity, service and permission classes through id 1.
 * show builds one format's Map through the factory and sets the PrintingListener's then hook where
 * the format needs a follow-up step. Native results come back through render, which records each
 * item so it can be tapped later.
 */
package com.veltatra.example;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONObject;

import java.util.*;

/**
 * The host's use of the SDK: it loads the SDK's factory by class name, holds it only as a Map,
 * initialises it (id 1) and shows one ad format with the factory's Maps (ids 2-5, 8).
 */
public final class ExampleHost {
    /**
     * Created lazily by factory() and kept for the process; HostActivity and HostService reach the
     * SDK through it too.
     */
    static Map<Object, Object> factory;
    /**
     * Set by show for video ads before the SDK starts HostActivity, which reads it in onCreate;
     * null until then.
     */
    static Map<Object, Object> videoListener;
    /** Native items shown so far: {item Map, its View}. */
    static final List<Object[]> nativeItems = new ArrayList<>();

    /**
     * Synchronized so two first callers cannot load two bridge instances. A missing or
     * unconstructible class becomes an IllegalStateException carrying the reflective cause, and
     * the field stays null, so the next call tries and fails again.
     */
    @SuppressWarnings("unchecked")
    static synchronized Map<Object, Object> factory() {
        if (factory == null) {
            try {
                factory = (Map<Object, Object>) Class.forName("com.veltatra.client.ads.internals.sdkbridge.AYFactoryBridgeMap")
                        .getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        return factory;
    }

    /**
     * The varargs array goes in as the value unchanged, so call(ad, 6) sends an empty array and
     * call(ad, 1, a, b) sends {a, b}.
     */
    static Object call(Map<Object, Object> map, int id, Object... args) {
        return map.put(id, args);
    }

    /**
     * Keys and values alternate. An odd count throws ArrayIndexOutOfBoundsException on the last
     * key, a non-String key throws ClassCastException, and a repeated key keeps its last value.
     */
    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static void init(Context context) {
        call(factory(), 1, context, map("appId", "example-app", "debug", false, "$sdkVer", "1.0.0", "closeShow", true,
                "$activityClass", HostActivity.class, "$serviceClass", HostService.class,
                "$activityPermissionClass", PermissionActivity.class));
    }

    /** Shows the format for the placement in the activity and returns the format's Map (null for video). */
    @SuppressWarnings("unchecked")
    static Map<Object, Object> show(String format, String placement, MainActivity activity, PrintingListener listener) {
        Map<Object, Object> ad;
        switch (format) {
            case "splash":
                FrameLayout box = new FrameLayout(activity);
                // The splash box fills the column so the SDK has the whole screen area to draw
                // into; it is passed as splash_viewgroup below.
                activity.column.addView(box, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT));
                ad = (Map<Object, Object>) call(factory(), 2);
                call(ad, 1, activity, map("splash_adId", placement, "splash_countDown", 5, "splash_isClicked", true,
                        "splash_viewgroup", box, "splash_sdkListener", listener));
                return ad;
            case "banner":
                ad = (Map<Object, Object>) call(factory(), 3);
                call(ad, 1, activity, map("banner_adId", placement, "banner_sdkListener", listener));
                // Id 6 returns the banner's View, which exists only once id 1 has initialised the
                // ad.
                activity.column.addView((View) call(ad, 6));
                return ad;
            case "interstitial":
                Map<Object, Object> inter = (Map<Object, Object>) call(factory(), 4);
                // Set before id 1 so no early callback is missed. The show step is posted to the
                // main looper so it runs on the UI thread, whatever thread delivered the load
                // callback. Id 4 is sent only when id 7 answers Boolean.TRUE.
                listener.then = (id, args) -> {
                    if (id == 5) new Handler(Looper.getMainLooper()).post(() -> {   // loaded: show once ready
                        if (Boolean.TRUE.equals(call(inter, 7))) call(inter, 4);
                    });
                };
                call(inter, 1, activity, map("inter_adId", placement, "inter_width", 300, "inter_height", 250,
                        "inter_sdkListener", listener));
                // Id 6 starts the load; its outcome arrives as listener id 5 and triggers the hook
                // above.
                call(inter, 6);
                return inter;
            case "native":
                ad = (Map<Object, Object>) call(factory(), 5);
                // The native listener's first argument is the result Map whose nativeAds list
                // render walks.
                listener.then = (id, args) -> render(activity, (Map<String, Object>) args[0]);
                call(ad, 1, activity, map("native_adId", placement, "native_sdkListener", listener));
                // Id 2 requests the native ads after id 1 has configured the placement.
                call(ad, 2);
                return ad;
            case "video":
                videoListener = listener;   // HostActivity hands it to factory id 6 when the SDK opens the ad
                // Video goes straight to factory id 8 with the application context; no ad Map is
                // kept, so callers get null.
                call(factory(), 8, activity.getApplicationContext(), map("video_adId", placement, "video_sdkListener", listener));
                return null;
            default:
                throw new IllegalArgumentException("format is one of splash, banner, interstitial, native, video: " + format);
        }
    }

    /** Renders each native ad from its extras (id 3) and reports it shown (id 1). */
    @SuppressWarnings("unchecked")
    static void render(MainActivity activity, Map<String, Object> result) {
        List<Object> items = (List<Object>) result.get("nativeAds");
        // A result without a nativeAds list renders nothing.
        if (items == null) return;
        for (Object o : items) {
            Map<Object, Object> item = (Map<Object, Object>) o;
            JSONObject extras = (JSONObject) call(item, 3);
            System.out.println("[host] native ad extras " + extras);
            TextView view = new TextView(activity);
            view.setText(extras.optString("title") + " - " + extras.optString("desc"));
            activity.column.addView(view);
            // Id 1 reports the item shown against the TextView that now displays it. The pair is
            // kept so ExampleRun.tap can report a click on the same view.
            call(item, 1, view);
            nativeItems.add(new Object[]{item, view});
        }
    }
}
