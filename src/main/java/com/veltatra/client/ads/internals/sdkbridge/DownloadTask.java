/*
 * Runs one download request against the service's shared downloader list. If an AppDownloader with
 * a matching ad key exists, that downloader gets the tracking info. Otherwise a new downloader is
 * created, started and added to the list. The list is read and written here on the thread that
 * RequestExecutor uses, and it is also iterated by the service's broadcast receivers.
 */
package com.veltatra.client.ads.internals.sdkbridge;

import com.veltatra.client.ads.internals.download.AppDownloader;
import com.veltatra.client.ads.internals.entity.AdTrackingInfo;
import com.veltatra.client.ads.internals.utils.Logger;

class DownloadTask implements Runnable {
    final DownloadService service;
    final String adKey;
    final AdTrackingInfo downloadInfo;
    final int comeFrom;

    DownloadTask(DownloadService service, String adKey, AdTrackingInfo downloadInfo,
            int comeFrom) {
        this.service = service;
        this.adKey = adKey;
        this.downloadInfo = downloadInfo;
        this.comeFrom = comeFrom;
    }

    @Override
    public void run() {
        boolean handled = false;
        if (service.downloadTasks.size() > 0) {
            for (int i = 0; i < service.downloadTasks.size(); i++) {
                AppDownloader appDownloader = service.downloadTasks.get(i);
                // Downloaders with no adInfo are skipped. The first match handles the request and
                // the loop ends, so a later duplicate never sees it.
                if (appDownloader.adInfo != null
                        && appDownloader.adInfo.getAdKey().equals(adKey)) {
                    try {
                        appDownloader.handleAd(downloadInfo, comeFrom);
                    } catch (Exception e) {
                        Logger.e(String.format("adKey:%s download event error %s ", adKey, e.getMessage()));
                    }
                    // The request counts as handled even when handleAd throws, so a failure in an
                    // existing downloader never leads to a second downloader for the same key.
                    handled = true;
                    break;
                }
            }
        }
        if (!handled) {
            // onCreate is called on each new downloader before handleAd.
            final AppDownloader downloader = new AppDownloader(service.context);
            downloader.onCreate();
            try {
                downloader.handleAd(downloadInfo, comeFrom);
                // The downloader is added only after handleAd returns normally; one whose handleAd
                // throws is dropped.
                service.downloadTasks.add(downloader);
            } catch (Exception e) {
                Logger.e(String.format("adKey:%s download event error %s ", adKey, e.getMessage()));
            }
        }
    }
}
