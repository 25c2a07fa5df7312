/*
 * Startup callback for a tracked package found missing: once its uninstall URLs are tracked, the
 * row is set to 256.
 */
package com.veltatra.client.ads.internals.download;

final class RemovedCallback implements TrackManager.TrackCallback {
    private final AppDownloader downloader;
    private final DownloadRecord record;

    private RemovedCallback(AppDownloader downloader, DownloadRecord record) {
        this.downloader = downloader;
        this.record = record;
    }

    public static TrackManager.TrackCallback create(AppDownloader downloader, DownloadRecord record) {
        return new RemovedCallback(downloader, record);
    }

    @Override
    public void onTracked() {
        this.downloader.markRemoved(this.record);
    }
}
