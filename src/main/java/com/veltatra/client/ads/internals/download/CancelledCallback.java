package com.veltatra.client.ads.internals.download;

final class CancelledCallback implements TrackManager.TrackCallback {
    private final AppDownloader downloader;
    private final DownloadRecord record;

    private CancelledCallback(AppDownloader downloader, DownloadRecord record) {
        this.downloader = downloader;
        this.record = record;
    }

    public static TrackManager.TrackCallback create(AppDownloader downloader, DownloadRecord record) {
        return new CancelledCallback(downloader, record);
    }

    @Override
    public void onTracked() {
        this.downloader.markCancelled(this.record);
    }
}
