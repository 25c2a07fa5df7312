/*
 * Declares storage for download records: insert one, look one up by URL or by file name, and
 * remove one by URL or by the record itself.
 */
package com.veltatra.client.ads.internals.download.store;

import com.veltatra.client.ads.internals.download.manager.DownloadInfo;

public interface DownloadRecordStore {

    void insert(DownloadInfo downloadInfo);

    void removeByUrl(String url);

    DownloadInfo findByUrl(String url);

    DownloadInfo findByFileName(String fileName);

    void delete(DownloadInfo info);
}
