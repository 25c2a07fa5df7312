/*
 * Tracking callback for uninstall reports: once a row's uninstall URLs are tracked, AppDownloader
 * writes state 256 for it.
 */
package com.veltatra.client.ads.internals.download;

final class DeleteCompleteCallback implements TrackManager.TrackCallback {
    private final AppDownloader downloader;
    private final DownloadRecord record;

    private DeleteCompleteCallback(AppDownloader downloader, DownloadRecord record) {
        this.downloader = downloader;
        this.record = record;
    }

    /**
     * The record passed here is the row whose id is later updated.
     */
    public static TrackManager.TrackCallback create(AppDownloader downloader, DownloadRecord record) {
        return new DeleteCompleteCallback(downloader, record);
    }

    @Override
    public void onTracked() {
        this.downloader.onDeleteComplete(this.record);
    }
}
