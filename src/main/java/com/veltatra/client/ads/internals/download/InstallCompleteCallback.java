/*
 * Tracking callback for install reports: once a row's install URLs are tracked, AppDownloader
 * moves it through 16 and 32 and starts app tracking.
 */
package com.veltatra.client.ads.internals.download;

final class InstallCompleteCallback implements TrackManager.TrackCallback {
    private final AppDownloader downloader;
    private final DownloadRecord record;

    private InstallCompleteCallback(AppDownloader downloader, DownloadRecord record) {
        this.downloader = downloader;
        this.record = record;
    }

    public static TrackManager.TrackCallback create(AppDownloader downloader, DownloadRecord record) {
        return new InstallCompleteCallback(downloader, record);
    }

    @Override
    public void onTracked() {
        this.downloader.onInstallComplete(this.record);
    }
}
