/*
 * Downloads one segment on a manager thread. open builds the ranged request. run checks the
 * status, writes the body into the shared file at the segment's offset, and advances
 * segment.current and the task's progress. Every exit, including failure and pause, ends in
 * task.segmentDone so the task's latch can reach zero.
 */
package com.veltatra.client.ads.internals.download.manager;

import com.veltatra.client.ads.internals.download.DownloadHeader;

import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches one segment with a Range request and writes it at its place in the task's file, until
 * the segment ends or the task is paused.
 */
class DownloadRunnable implements Runnable {

    private final DownloadTask task;
    private final DownloadSegment segment;

    DownloadRunnable(DownloadTask task, DownloadSegment segment) {
        this.task = task;
        this.segment = segment;
    }

    /**
     * Sends the task's extra headers plus a Range header; a negative to leaves the range
     * open-ended, so from 0, to -1 gives "bytes=0-". The request only goes out when a status or
     * stream is read.
     */
    static HttpURLConnection open(DownloadInfo info, long from, long to) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(info.url).openConnection();
        conn.setConnectTimeout(20 * 1000);
        conn.setReadTimeout(20 * 1000);
        if (info.netHeaders != null) {
            for (DownloadHeader header : info.netHeaders) {
                conn.setRequestProperty(header.getName(), header.getValue());
            }
        }
        conn.setRequestProperty("Range", "bytes=" + from + "-" + (to >= 0 ? to : ""));
        return conn;
    }

    /** The total size of a 206 answer ("bytes a-b/total"), -1 when unknown. */
    static long rangeTotal(HttpURLConnection conn) {
        // Parses the text after the last slash, so "bytes 0-99/1000" gives 1000; a missing header
        // or a "*" total throws, and that yields -1.
        String range = conn.getHeaderField("Content-Range");
        try {
            return Long.parseLong(range.substring(range.lastIndexOf('/') + 1).trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    @Override
    public void run() {
        HttpURLConnection conn = null;
        try {
            conn = open(task.getInfo(), segment.current, segment.end);
            int code = conn.getResponseCode();
            if (code >= 400) {
                task.fail(code, "http code " + code);
                return;
            }
            // A 200 to a resumed range sends the body from byte 0 again. The bytes already counted
            // for this segment are subtracted (start 0, current 500 reports -500), and writing
            // restarts at start.
            if (code != 206 && segment.current != segment.start) {
                // the server ignored the Range: the body starts from the beginning
                task.onProgress(segment.start - segment.current);
                segment.current = segment.start;
            }
            boolean eof = false;
            try (InputStream in = conn.getInputStream(); RandomAccessFile out = new RandomAccessFile(task.getFile(), "rw")) {
                out.seek(segment.current);
                byte[] buffer = new byte[8192];
                long unsaved = 0;
                while (!task.isPaused()) {
                    int n = in.read(buffer);
                    if (n == -1) {
                        eof = true;
                        break;
                    }
                    out.write(buffer, 0, n);
                    segment.current += n;
                    task.onProgress(n);
                    // Saves the segment position every 64 KiB, so a resume restarts near where
                    // writing stopped.
                    if ((unsaved += n) >= 64 * 1024) {
                        task.store().insertSubTask(segment);
                        unsaved = 0;
                    }
                }
            }
            // An open-ended segment gets its real last byte only at end of stream, so isDone can
            // then see it finished.
            if (eof && segment.end < 0) {
                segment.end = segment.current - 1;
            }
        } catch (IOException e) {
            task.fail(1, String.valueOf(e.getMessage()));
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            task.segmentDone();
        }
    }
}
