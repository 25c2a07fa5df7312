/*
 * Tracking callback for action type 14 downloads: once the queued report is tracked, AppDownloader
 * sets the row to state 1.
 */
package com.veltatra.client.ads.internals.download;

final class QueuedCallback implements TrackManager.TrackCallback {
    private final AppDownloader downloader;
    private final DownloadRecord record;

    private QueuedCallback(AppDownloader downloader, DownloadRecord record) {
        this.downloader = downloader;
        this.record = record;
    }

    public static TrackManager.TrackCallback create(AppDownloader downloader, DownloadRecord record) {
        return new QueuedCallback(downloader, record);
    }

    @Override
    public void onTracked() {
        this.downloader.markQueued(this.record);
    }
}
