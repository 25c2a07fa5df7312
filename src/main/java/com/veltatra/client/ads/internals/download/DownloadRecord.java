/*
 * A plain mutable holder with public fields and no checks; systemDownloadId is a boxed Long, so it
 * can be null, while the other numbers default to zero.
 */
package com.veltatra.client.ads.internals.download;

/**
 * One row of the "records" table.
 */
public class DownloadRecord {
    public int id;
    public long state;
    public String adKey;
    public String packageName;
    public String apkName;
    public String downloadUrl;
    public String actUrl;
    public String installUrls;
    public String uninstallUrls;
    public String downloadUrls;
    public String startInstallUrls;
    public Long systemDownloadId;
    public long currentTime;
    public int preState;
    public long preTime;
}
