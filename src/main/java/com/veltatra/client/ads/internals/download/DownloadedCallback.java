/*
 * Tracking callback used after a download completes: once the download URLs are tracked,
 * AppDownloader marks the row with state 2.
 */
package com.veltatra.client.ads.internals.download;

final class DownloadedCallback implements TrackManager.TrackCallback {
    private final AppDownloader downloader;
    private final DownloadRecord record;

    private DownloadedCallback(AppDownloader downloader, DownloadRecord record) {
        this.downloader = downloader;
        this.record = record;
    }

    public static TrackManager.TrackCallback create(AppDownloader downloader, DownloadRecord record) {
        return new DownloadedCallback(downloader, record);
    }

    @Override
    public void onTracked() {
        this.downloader.markDownloaded(this.record);
    }
}
