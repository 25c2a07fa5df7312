/*
 * Runnable that AppDownloader.onCreate hands to RequestExecutor, running startup cleanup and
 * pending-state recovery off the caller's thread.
 */
package com.veltatra.client.ads.internals.download;

final class InitTaskRunnable implements Runnable {
    private final AppDownloader downloader;

    private InitTaskRunnable(AppDownloader downloader) {
        this.downloader = downloader;
    }

    public static Runnable create(AppDownloader downloader) {
        return new InitTaskRunnable(downloader);
    }

    @Override
    public void run() {
        this.downloader.runInitTasks();
    }
}
