/*
 * Loads native ads for one placement and turns each returned ad into a NativeAdClickProxy, handed
 * to the host through DataCallback.onItems. The private constructor wires an AdRequestLoader to
 * NativeResponseCallback; the public one then sets the context, placement id and listener that
 * load and the callback read later. A successful response goes to convertAds, which builds for
 * each ad a creation record, a NativeAdTracker bound to it and a NativeAdItem listener, then wraps
 * the tracker in the proxy. Failures reach the listener as numeric codes: 3 for a request error, 1
 * for a non-success response code, 2 for a null response.
 */
package com.veltatra.client.ads.internals.adviews.nativead;

import android.content.Context;
import android.text.TextUtils;

import com.veltatra.client.ads.internals.adviews.AdViewConfig;
import com.veltatra.client.ads.internals.callbacks.DataCallback;
import com.veltatra.client.ads.internals.colors.AdConstants;
import com.veltatra.client.ads.internals.entity.AdCreationData;
import com.veltatra.client.ads.internals.entity.AdData;
import com.veltatra.client.ads.internals.entity.AdDataParser;
import com.veltatra.client.ads.internals.entity.AdType;
import com.veltatra.client.ads.internals.entity.RenderData;
import com.veltatra.client.ads.internals.proto.MobileAdProto530;
import com.veltatra.client.ads.internals.mvp.view.base.AdView;
import com.veltatra.client.ads.internals.mvp.model.AdRequestModel;
import com.veltatra.client.ads.internals.mvp.presenter.AdRequestLoader;
import com.veltatra.client.ads.internals.sdkbridge.NativeAdClickProxy;
import com.veltatra.client.ads.internals.tracking.TrackingReporter;
import com.veltatra.client.ads.internals.utils.AdUtils;
import com.veltatra.client.ads.internals.utils.Logger;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

final class NativeAdWrapper {

    private Context context;
    private AdView callback;
    private AdRequestLoader adLoader;
    private String adId;
    private DataCallback listener;
    private AdViewConfig adRequest;

    /**
     * Builds a fresh request on each call, with width and height 0, the native slot type and the
     * slot code AdUtils gets from the application context.
     */
    public void load() {
        if (adLoader != null) {
            String slotCode = AdUtils.getSlotCode(context);
            adRequest = new AdViewConfig.Builder()
                    .setAdSlotType(AdType.AD_NATIVE.getValue())
                    .setWidth(0)
                    .setHeight(0)
                    .setSlotCode(slotCode)
                    .setPlacementId(adId)
                    .build();
            adLoader.requestAds(adRequest, context);
        }
    }

    /**
     * Runs before the public constructor sets context, adId and listener; nothing here reads them.
     */
    private NativeAdWrapper() {
        adLoader = new AdRequestLoader();
        adLoader.setModel(new AdRequestModel());
        callback = new NativeResponseCallback();
        adLoader.setView(callback);
    }

    class NativeResponseCallback implements AdView<MobileAdProto530.MobadsResponse> {
        @Override
        public void onRequestStart() {
        }
        @Override
        public void onRequestFinish() {
        }
        @Override
        public void onError(String errMsg) {
            // The loader's message is dropped; only code 3 reaches the listener.
            if (NativeAdWrapper.this.listener != null) {
                NativeAdWrapper.this.listener.onError(3);
            }
        }
        @Override
        public void onTrackingSuccess(String callback) {
            Logger.debug("AdNativeDataWrapper", "tracking successfully callback is " + callback);
        }
        @Override
        public void onResponse(MobileAdProto530.MobadsResponse response) {
            if (response != null) {
                Logger.debug("result=", response.toString());
                int errCode = response.getErrorCode();
                if (errCode == AdConstants.ERROR_CODE_SUCCESS) {
                    List<MobileAdProto530.Ad> adsList = response.getAdsList();
                    // convertAds runs only for a non-empty list.
                    if (!(adsList == null | adsList.isEmpty())) {
                        convertAds(adsList);
                    }
                } else {
                    Logger.debug("result=", "" + errCode);
                    if (NativeAdWrapper.this.listener != null) {
                        NativeAdWrapper.this.listener.onError(1);
                    }
                }
            } else {
                if (NativeAdWrapper.this.listener != null) {
                    NativeAdWrapper.this.listener.onError(2);
                }
            }
        }
    }

    /**
     * Produces one proxy per ad that has a meta group and whose tracker binds; other ads are
     * skipped without an error. onItems is still called when nothing is produced: three ads
     * without meta groups give an empty list.
     */
    private void convertAds(List<MobileAdProto530.Ad> adsList) {
        List<Object> views = new ArrayList<>();
        List<AdCreationData> creationDatas = new ArrayList<>();
        for (int i = 0; i < adsList.size(); i++) {
            MobileAdProto530.Ad adItem = adsList.get(i);
            if (adItem != null) {
                // Only the first meta group is read. An ad without one is left out.
                MobileAdProto530.MaterialMeta meta = adItem.getMetaGroupCount() > 0 ? adItem.getMetaGroup(0) : null;
                if (meta != null) {
                    AdCreationData creationData = new AdCreationData();
                    // Material size, app size and package are copied straight from the meta.
                    creationData.width = meta.getMaterialWidth();
                    creationData.height = meta.getMaterialHeight();
                    creationData.appSize = meta.getAppSize();
                    creationData.appPackage = meta.getAppPackage();
                    List<String> clickUrls = new ArrayList<>();
                    // A single click URL, wrapped in a list.
                    clickUrls.add(meta.getClickUrl());
                    creationData.clickUrls = clickUrls;
                    // keep only non-empty notice urls
                    List<String> noticeUrls = new ArrayList<>();
                    // Empty entries are dropped: ["", "u"] becomes ["u"].
                    for (String url : meta.getWinNoticeUrlList()) {
                        if (!TextUtils.isEmpty(url)) {
                            noticeUrls.add(url);
                        }
                    }
                    creationData.winNoticeUrls = noticeUrls;
                    RenderData renderData = new RenderData();
                    renderData.brandName = meta.getBrandName();
                    // Only the first description, image and icon source are read; a missing one
                    // reads as empty.
                    renderData.description = AdUtils.normalize(meta.getDescriptionCount() > 0 ? meta.getDescription(0) : "");

                    renderData.imageUrl = meta.getImageSrcCount() > 0 ? meta.getImageSrc(0) : "";
                    renderData.iconUrl = meta.getIconSrcCount() > 0 ? meta.getIconSrc(0) : "";
                    renderData.title = AdUtils.normalize(meta.getTitle());
                    // True for every interaction type except SURFING, compared by enum number.
                    renderData.downloadApp = meta.getInteractionType().getNumber() !=
                            MobileAdProto530.MaterialMeta.InteractionType.SURFING.getNumber();
                    try {
                        // This JSON, kept in extrasJson, is what NativeAdTracker.bindData parses
                        // into extras. If it is not built, bindData throws and the item is
                        // dropped.
                        JSONObject json = new JSONObject();
                        // These key names make up the extras the tracker exposes through
                        // getExtras.
                        json.put("brandname", renderData.brandName);
                        json.put("desc", renderData.description);
                        json.put("img", renderData.imageUrl);
                        json.put("logo", renderData.iconUrl);
                        json.put("title", renderData.title);
                        json.put("mIsDownloadApp", renderData.downloadApp);
                        renderData.extrasJson = json.toString();
                    } catch (Exception ex) {
                    }
                    creationData.renderData = renderData;
                    // A failure anywhere in this block drops only this ad from views; creationData
                    // is still added below.
                    try {
                        NativeAdTracker tracker = new NativeAdTracker();
                        tracker.bindData(creationData);
                        // The proxy is the object handed to the host; it carries the tracker set
                        // below.
                        NativeAdClickProxy adView = new NativeAdClickProxy();

                        NativeAdItem.Builder builder = new NativeAdItem.Builder();
                        builder.setContext(context);
                        builder.setAppPackage(creationData.appPackage);
                        builder.setAppSize(creationData.appSize);
                        builder.setBrandName(creationData.renderData.brandName);
                        builder.setDescription(creationData.renderData.description);
                        builder.setIconUrl(creationData.renderData.iconUrl);
                        builder.setImageUrl(creationData.renderData.imageUrl);
                        builder.setTitle(creationData.renderData.title);
                        builder.setHeight(creationData.height);
                        builder.setWidth(creationData.width);
                        // Each ad gets its own TrackingReporter, built from the parsed ad data, as
                        // the item's impression.
                        AdData data = new AdDataParser(adItem).toAdData();
                        TrackingReporter reporter = new TrackingReporter.TrackingBuilder().setAdData(data).build();
                        builder.setImpression(reporter);
                        builder.setInteractionType(meta.getInteractionType());
                        builder.setClickUrl(meta.getClickUrl());
                        builder.setAdData(adItem);
                        if (meta != null) {
                            builder.setDownloadApp(meta.getInteractionType().getNumber() !=
                                    MobileAdProto530.MaterialMeta.InteractionType.SURFING.getNumber());
                        }
                        NativeAdItem item = builder.build();
                        // Links the tracker to the item, so onShown and onClick on the tracker
                        // reach the tracking and click handling.
                        tracker.setListener(item);

                        adView.setNativeAd(tracker);
                        views.add(adView);
                    } catch (Exception ex) {
                    }
                    creationDatas.add(creationData);
                }
            }
        }

        if (listener != null) {
            // views keeps the order of adsList, without the skipped ads.
            listener.onItems(views);
        }
    }

    /**
     * Keeps the application context of the given one, so a null context throws here.
     */
    public NativeAdWrapper(Context context, String adId, DataCallback listener) {
        this();
        this.context = context.getApplicationContext();
        this.adId = adId;
        this.listener = listener;
    }

}
