/*
 * Adapts TrackManager's completion callback to the downloader: when tracking reports done, it
 * calls markInstallStarted with the record captured at creation. Instances come only from create,
 * since the constructor is private.
 */
package com.veltatra.client.ads.internals.download;

final class InstallStartedCallback implements TrackManager.TrackCallback {
    private final AppDownloader downloader;
    private final DownloadRecord record;

    private InstallStartedCallback(AppDownloader downloader, DownloadRecord record) {
        this.downloader = downloader;
        this.record = record;
    }

    public static TrackManager.TrackCallback create(AppDownloader downloader, DownloadRecord record) {
        return new InstallStartedCallback(downloader, record);
    }

    @Override
    public void onTracked() {
        downloader.markInstallStarted(this.record);
    }
}
