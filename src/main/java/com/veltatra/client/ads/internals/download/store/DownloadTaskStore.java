/*
 * Declares storage for download segments grouped under an owner id: add or remove single segments,
 * list a group's segments, and delete or clear a whole group.
 */
package com.veltatra.client.ads.internals.download.store;

import com.veltatra.client.ads.internals.download.manager.DownloadSegment;

import java.util.List;

public interface DownloadTaskStore {

    void deleteGroup(String ownerId);

    void clearGroup(String ownerId);

    List<DownloadSegment> listByGroup(String ownerId);

    void insertSubTask(DownloadSegment segment);

    void deleteSubTask(DownloadSegment segment);
}
