/*
 * Tracking callback for action type 12 downloads: once the start report is tracked, AppDownloader
 * sets the row to state 1.
 */
package com.veltatra.client.ads.internals.download;

final class StartedCallback implements TrackManager.TrackCallback {
    private final AppDownloader downloader;
    private final DownloadRecord record;

    private StartedCallback(AppDownloader downloader, DownloadRecord record) {
        this.downloader = downloader;
        this.record = record;
    }

    public static TrackManager.TrackCallback create(AppDownloader downloader, DownloadRecord record) {
        return new StartedCallback(downloader, record);
    }

    @Override
    public void onTracked() {
        this.downloader.markStarted(this.record);
    }
}
