/*
 * Holds the state of one segmented download, shared by DownloadTask, its DownloadRunnables and
 * DownloadStore; the segments list is rebuilt or restored by DownloadTask and advanced as bytes
 * arrive.
 */
package com.veltatra.client.ads.internals.download.manager;

import com.veltatra.client.ads.internals.download.DownloadHeader;

import java.util.ArrayList;
import java.util.List;

/**
 * One custom download. url, saveDir, fileName and totalSize are stored by DownloadStore.
 */
public class DownloadInfo {
    public String url;
    /**
     * Owns the segment group in DownloadStore; a record loaded by queryInfo gets its url here.
     */
    public String taskKey;
    public String saveDir;
    public String fileName;
    public long downloadedSize;
    public long totalSize;
    public List<DownloadHeader> netHeaders;
    public boolean notifyListener;
    public CustomDownloadListener listener;
    public List<DownloadSegment> segments = new ArrayList<DownloadSegment>();
}
