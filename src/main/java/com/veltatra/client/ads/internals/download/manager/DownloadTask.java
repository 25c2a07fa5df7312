/*
 * Drives one download on its own thread. download builds or reuses the segment list, submits each
 * unfinished segment as a DownloadRunnable to the manager and blocks on a latch until every one
 * returns. run then saves all segments and reports pause, error or completion to the manager and
 * the listener. Runnables call back through onProgress, fail and segmentDone, and the first two
 * lock the task because they touch shared fields.
 */
package com.veltatra.client.ads.internals.download.manager;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Runs one custom download: fetches the total size on a fresh start, then lets a DownloadRunnable
 * fetch each unfinished segment with a Range request. Run again after a pause, it resumes from the
 * stored segment positions.
 */
public class DownloadTask implements Runnable {

    private final Context context;
    private final CustomDownloadManager manager;
    private final DownloadInfo info;
    /**
     * Volatile because runnables poll it from other threads between reads.
     */
    private volatile boolean paused;
    private int errorCode;
    private String errorMsg;
    /**
     * Last progress step sent to the listener; resetting it to -1 on each run makes the first
     * onProgress call notify.
     */
    private int progressStep;
    private CountDownLatch latch;

    public DownloadTask(Context context, CustomDownloadManager manager, DownloadInfo info) {
        this.context = context;
        this.manager = manager;
        this.info = info;
    }

    public DownloadInfo getInfo() {
        return info;
    }

    public void pause() {
        paused = true;
    }

    public void resume() {
        paused = false;
    }

    boolean isPaused() {
        return paused;
    }

    DownloadStore store() {
        return DownloadStore.getInstance(context);
    }

    File getFile() {
        // An empty file name means saveDir is itself the file path.
        return TextUtils.isEmpty(info.fileName) ? new File(info.saveDir) : new File(info.saveDir, info.fileName);
    }

    @Override
    public void run() {
        File file = getFile();
        errorMsg = null;
        progressStep = -1;
        try {
            download(file);
        } catch (IOException | InterruptedException e) {
            fail(1, String.valueOf(e.getMessage()));
        }
        boolean done = true;
        for (DownloadSegment segment : info.segments) {
            // Every segment is saved, finished ones too, so a later run sees final positions; done
            // stays true only if all have ended.
            store().insertSubTask(segment);
            done &= isDone(segment);
        }
        if (paused) {
            // moves this task from running to paused, so a Wi-Fi change resumes it
            manager.pauseTask(info.taskKey);
        } else if (errorMsg != null || !done) {
            if (info.notifyListener) {
                // An error recorded by fail comes first; with no error, unfinished segments report
                // code 1.
                info.listener.onError(errorMsg != null ? errorCode : 1, errorMsg != null ? errorMsg : "download incomplete");
            }
            manager.cancelRunning(info.taskKey);
            manager.startNext();
        } else {
            // A size unknown at the start is taken from the finished file and saved.
            if (info.totalSize <= 0) {
                info.totalSize = file.length();
                store().insert(info);
            }
            // the info row stays: CustomDownloadManager.isComplete compares the file with its total size
            store().deleteGroup(info.taskKey);
            manager.cancelRunning(info.taskKey);
            manager.startNext();
            if (info.notifyListener) {
                info.listener.onComplete(file);
            }
        }
    }

    private void download(File file) throws IOException, InterruptedException {
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        // Starts over when nothing was restored or the file is gone. Old segments, rows and any
        // partial file are dropped, and a probe request reads the size.
        if (info.segments.isEmpty() || !file.exists()) {
            info.segments.clear();
            store().deleteGroup(info.taskKey);
            file.delete();
            HttpURLConnection conn = DownloadRunnable.open(info, 0, -1);
            int code = conn.getResponseCode();
            // A 206 carries the size in Content-Range and a 200 in Content-Length; either gives -1
            // when unknown.
            info.totalSize = code == 206 ? DownloadRunnable.rangeTotal(conn) : conn.getContentLengthLong();
            conn.disconnect();
            if (code >= 400) {
                fail(code, "http code " + code);
                return;
            }
            store().insert(info);
            // One segment covers the whole file, so a total of 1000 gives [0, 999]; an unknown
            // size gives end -1, open-ended.
            info.segments.add(new DownloadSegment(info.taskKey, 0, 0, info.totalSize > 0 ? info.totalSize - 1 : -1, 0));
        }
        List<DownloadSegment> open = new ArrayList<DownloadSegment>();
        info.downloadedSize = 0;
        for (DownloadSegment segment : info.segments) {
            // Recounts progress from saved positions, so a resumed run starts from the bytes
            // already on disk.
            info.downloadedSize += segment.current - segment.start;
            if (!isDone(segment)) {
                open.add(segment);
            }
        }
        if (info.notifyListener) {
            info.listener.onStart(info.url, file.getAbsolutePath(), (int) info.totalSize);
        }
        // Sized before any runnable is submitted, so segmentDone always finds it; with no open
        // segments, await returns at once.
        latch = new CountDownLatch(open.size());
        for (DownloadSegment segment : open) {
            manager.executeRunnable(new DownloadRunnable(this, segment));
        }
        latch.await();
    }

    private static boolean isDone(DownloadSegment segment) {
        // current past end means the last byte is written; an open-ended segment is never done
        // until DownloadRunnable sets its end.
        return segment.end >= 0 && segment.current > segment.end;
    }

    void segmentDone() {
        latch.countDown();
    }

    synchronized void fail(int code, String msg) {
        // Only the first error is kept; later failures from other segments are dropped.
        if (errorMsg == null) {
            errorCode = code;
            errorMsg = msg;
        }
    }

    /** Adds to the downloaded size; the listener hears of it about once per percent. */
    synchronized void onProgress(long bytes) {
        info.downloadedSize += bytes;
        // The step is the whole percent, so 512 of 2048 bytes gives 25. With no size it changes
        // every 64 KiB written.
        int step = (int) (info.totalSize > 0 ? info.downloadedSize * 100 / info.totalSize : info.downloadedSize >> 16);
        if (step != progressStep) {
            progressStep = step;
            if (info.notifyListener) {
                info.listener.onProgress((int) info.downloadedSize);
            }
        }
    }
}
