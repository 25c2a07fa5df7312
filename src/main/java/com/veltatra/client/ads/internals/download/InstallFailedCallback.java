package com.veltatra.client.ads.internals.download;

final class InstallFailedCallback implements TrackManager.TrackCallback {
    private final AppDownloader downloader;
    private final DownloadRecord record;

    private InstallFailedCallback(AppDownloader downloader, DownloadRecord record) {
        this.downloader = downloader;
        this.record = record;
    }

    public static TrackManager.TrackCallback create(AppDownloader downloader, DownloadRecord record) {
        return new InstallFailedCallback(downloader, record);
    }

    @Override
    public void onTracked() {
        downloader.markInstallFailed(this.record);
    }
}
