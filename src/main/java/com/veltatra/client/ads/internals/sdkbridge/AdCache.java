/*
 * Loads video ads from the ad server and keeps them in two static, synchronized maps keyed by ad
 * key: one for loaded ads and one for clicked ads. loadVideoAd builds the request, and
 * onVideoResponse parses the JSON reply through parseAd, stores the ad and opens the host activity
 * with its key. The tracking methods look the key up in the loaded map first and the clicked map
 * second, fill placeholders in each URL and send it without waiting. startDownloadService reads
 * only the clicked map, so addClickVideo has to run for that key before it.
 */
package com.veltatra.client.ads.internals.sdkbridge;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.SparseArray;

import com.veltatra.client.ads.internals.SdkEnvironment;
import com.veltatra.client.ads.internals.entity.AdBounds;
import com.veltatra.client.ads.internals.entity.AdInfo;
import com.veltatra.client.ads.internals.request.VideoAdRequest;
import com.veltatra.client.ads.internals.utils.DeviceIdUtils;
import com.veltatra.client.ads.internals.utils.Logger;
import com.veltatra.client.http.HttpRequest;
import com.veltatra.client.http.HttpResponse;
import com.veltatra.client.http.RequestExecutor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Video ads by key: the loaded ones, and the clicked ones (kept after the loaded entry is cleared,
 * for the download service). Tracking URLs are keyed by event code (0 click, 2 landing close,
 * 100 landing impression, 101000 start, 101002 complete, 101009 close, 101052 replay).
 */
public class AdCache {
    static final String VIDEO_URL = "http://ad.ssp.api.example/api/video";
    /**
     * Static, so loaded ads live as long as the process; entries leave only through clearCached.
     */
    private static final Map<String, AdInfo> cached = Collections.synchronizedMap(new HashMap<String, AdInfo>());
    /**
     * No code in this class removes entries from this map, so a clicked ad stays available for
     * tracking and downloads after clearCached.
     */
    private static final Map<String, AdInfo> clicked = Collections.synchronizedMap(new HashMap<String, AdInfo>());

    /**
     * Loads the video ad of config "video_adId"; the "video_sdkListener" Map gets 9 (adKey) when it
     * is loaded, then the host activity opens it, or 6 (message) when nothing loads.
     */
    public static void loadVideoAd(Context context, Map config) {
        // The response callback captures the application context, which it later uses to start the
        // ad activity, so no caller Activity is held by the pending request.
        final Context appContext = context.getApplicationContext();
        // Both the success path and the failure path report through this one callback.
        final BridgeCallback callback = new BridgeCallbackImpl((Map) config.get("video_sdkListener"));
        SdkEnvironment env = SdkEnvironment.getInstance();
        VideoAdRequest request = new VideoAdRequest(VIDEO_URL, 20 * 1000);
        request.setSdkVersion(env.sdkVersion);
        request.setSdkCodeVersion(env.getSdkVersion());
        request.setVideoKey((String) config.get("video_adId"));
        request.setAppId(env.appId);
        request.setAndroidId(DeviceIdUtils.getAndroidId(appContext));
        request.setModel(Build.MODEL);
        request.setAppPackage(appContext.getPackageName());
        request.setAppName(String.valueOf(appContext.getApplicationInfo().loadLabel(appContext.getPackageManager())));
        // A missing version code only leaves the app code unset; the request is still sent.
        try {
            PackageInfo info = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
            request.setAppCode(String.valueOf(info.versionCode));
        } catch (Exception e) {
            Logger.w("loadVideoAd app code " + e.getMessage());
        }
        // The handler on the main looper makes both the response callback and the error callback
        // run on the main thread, where the listener is notified and the activity is started.
        RequestExecutor.executeRequestWithHandler(request, response -> onVideoResponse(appContext, response, callback),
                e -> callback.onError(e.getMessage()), new Handler(Looper.getMainLooper()));
    }

    private static void onVideoResponse(Context context, HttpResponse response, BridgeCallback callback) {
        AdInfo info;
        try {
            JSONObject json = new JSONObject(response.getBodyAsString());
            // A missing code counts as -1, so only an explicit code of 0 goes on to parse the ad.
            // Any other value reports the server message, or "no video ad" when the reply has no
            // message.
            if (json.optInt("code", -1) != 0) {
                callback.onError(json.optString("message", "no video ad"));
                return;
            }
            // getJSONObject throws when "ad" is missing, and the catch below turns that into an
            // error callback.
            info = parseAd(json.getJSONObject("ad"));
        } catch (JSONException e) {
            callback.onError(e.getMessage());
            return;
        }
        // The ad is stored before the listener hears of it, so a lookup by the reported key from
        // inside onLoaded already finds it.
        cached.put(info.getAdKey(), info);
        callback.onLoaded(info.getAdKey());
        // With no activity class set, the ad stays cached and only the listener is told.
        Class activityClass = SdkEnvironment.getInstance().activityClass;
        if (activityClass != null) {
            // FLAG_ACTIVITY_NEW_TASK is required because the application context is not an
            // Activity.
            context.startActivity(new Intent(context, activityClass).putExtra("videoAdKey", info.getAdKey())
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    private static AdInfo parseAd(JSONObject ad) throws JSONException {
        AdInfo info = new AdInfo();
        // adKey is the only required field, because getString throws when it is absent. Every
        // other field falls back to a default, such as null for the links or -1 for an unknown
        // video size.
        info.setAdKey(ad.getString("adKey"));
        info.setVideoUrl(ad.optString("videoUrl"));
        info.setCoverUrl(ad.optString("coverUrl", null));
        info.setVideoWidth(ad.optInt("videoWidth", -1));
        info.setVideoHeight(ad.optInt("videoHeight", -1));
        info.setAutoPlay(ad.optBoolean("autoPlay"));
        info.setPlayDuration(ad.optInt("playDuration"));
        info.setDeepLink(ad.optString("deepLink", null));
        info.setLandingPage(ad.optString("landingPage", null));
        info.setPackageName(ad.optString("packageName", null));
        info.setApkName(ad.optString("apkName", null));
        SparseArray<List<String>> trackingUrlMap = new SparseArray<>();
        JSONObject tracking = ad.optJSONObject("trackingUrlMap");
        if (tracking != null) {
            // Each key is an event code written as a decimal string, for example "101002" becomes
            // 101002. Its value must be a JSON array of URL strings, or getJSONArray throws.
            for (Iterator<String> keys = tracking.keys(); keys.hasNext(); ) {
                String event = keys.next();
                JSONArray array = tracking.getJSONArray(event);
                List<String> urls = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    urls.add(array.getString(i));
                }
                trackingUrlMap.put(Integer.parseInt(event), urls);
            }
        }
        // An ad with no tracking object still gets an empty map, so every event lookup returns
        // null instead of failing.
        info.setTrackingUrlMap(trackingUrlMap);
        return info;
    }

    static AdInfo findCachedByKey(String adKey) {
        return cached.get(adKey);
    }

    static int cachedSize() {
        return cached.size();
    }

    /**
     * When all is true the loaded map is emptied and adKey is ignored; otherwise only adKey's
     * entry is removed. The clicked map is untouched either way.
     */
    static void clearCached(boolean all, String adKey) {
        if (all) {
            cached.clear();
        } else {
            cached.remove(adKey);
        }
    }

    static void addClickVideo(AdInfo info) {
        clicked.put(info.getAdKey(), info);
    }

    static AdInfo findClickVideoByKey(String adKey) {
        return clicked.get(adKey);
    }

    /**
     * Each URL for the event has ${PROGRESS} replaced, for example progress 50 turns
     * "p=${PROGRESS}" into "p=50". Unknown keys and events send nothing.
     */
    static void reportProgressTracking(String adKey, int event, int progress) {
        for (String url : trackingUrls(adKey, event)) {
            fire(url.replace("${PROGRESS}", String.valueOf(progress)));
        }
    }

    static void reportClickTracking(String adKey, int event, AdBounds pos) {
        for (String url : trackingUrls(adKey, event)) {
            if (pos != null) {
                // AdBounds is read as touch points: left and top fill the down position, and right
                // and bottom fill the up position. Without bounds the placeholders are sent
                // unreplaced.
                url = url.replace("${DOWN_X}", String.valueOf(pos.left)).replace("${DOWN_Y}", String.valueOf(pos.top))
                        .replace("${UP_X}", String.valueOf(pos.right)).replace("${UP_Y}", String.valueOf(pos.bottom));
            }
            fire(url);
        }
    }

    /** The completion report (101002) with the slot id and android id filled in. */
    static void reportCompleteTracking(String adKey, int progress, String adSlotId, String androidId) {
        // String.valueOf keeps a null slot id or android id from throwing; a null value is written
        // as the text "null".
        for (String url : trackingUrls(adKey, 101002)) {
            fire(url.replace("${PROGRESS}", String.valueOf(progress)).replace("${SLOT_ID}", String.valueOf(adSlotId))
                    .replace("${ANDROID_ID}", String.valueOf(androidId)));
        }
    }

    /**
     * Loaded ads take precedence, and the clicked map covers ads already cleared from the loaded
     * one. The result is always a list, empty when the ad, its map or the event is missing.
     */
    private static List<String> trackingUrls(String adKey, int event) {
        AdInfo info = findCachedByKey(adKey);
        if (info == null) {
            info = findClickVideoByKey(adKey);
        }
        List<String> urls = info == null || info.getTrackingUrlMap() == null ? null : info.getTrackingUrlMap().get(event);
        return urls == null ? Collections.<String>emptyList() : urls;
    }

    private static void fire(final String url) {
        // Empty or null URLs are skipped. The request runs on RequestExecutor, and only its
        // response code is logged.
        if (!TextUtils.isEmpty(url)) {
            RequestExecutor.executeRequest(new HttpRequest(url, 0),
                    response -> Logger.debug("video tracking " + url + " " + response.getCode()), null);
        }
    }

    /** Same extras as AdDownloadLauncher, with the ad looked up by key ("normal" false). */
    static void startDownloadService(Context context, String adKey, int comeFrom) {
        // Looks only in the clicked map, so the ad must have been passed to addClickVideo first.
        AdInfo info = findClickVideoByKey(adKey);
        Class serviceClass = SdkEnvironment.getInstance().serviceClass;
        // Without a registered service class, an empty intent carries the extras and is handed
        // straight to the in-process singleton instead of the system.
        Intent intent = serviceClass != null ? new Intent(context, serviceClass) : new Intent();
        intent.putExtra("normal", false);
        intent.putExtra("downloadUrl", info.getLandingPage());
        intent.putExtra("downloadPackageName", info.getPackageName());
        intent.putExtra("downloadAppName", info.getBrandName());
        intent.putExtra("downloadAdKey", adKey);
        intent.putExtra("comeFrom", comeFrom);
        if (serviceClass != null) {
            context.startService(intent);
        } else {
            // This runs on the calling thread, with flags and startId both 0.
            InProcessDownloadService.getInstance(context).onStartCommand(intent, 0, 0);
        }
    }
}
