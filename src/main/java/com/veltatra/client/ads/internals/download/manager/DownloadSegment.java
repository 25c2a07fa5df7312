/*
 * Mutable record of one segment: its DownloadRunnable advances current, and DownloadStore saves it
 * as a row.
 */
package com.veltatra.client.ads.internals.download.manager;

/**
 * One byte range [start, end] of a download (end -1: up to the end of the file); current is the
 * next byte to fetch.
 */
public class DownloadSegment {
    /**
     * Together with index, forms the row's primary key in DownloadStore.
     */
    public String ownerId;
    public int index;
    public long start;
    public long end;
    public long current;

    public DownloadSegment(String ownerId, int index, long start, long end, long current) {
        this.ownerId = ownerId;
        this.index = index;
        this.start = start;
        this.end = end;
        this.current = current;
    }
}
