/*
 * Supplies a download's header list and swaps null for a new empty list, so callers can iterate
 * without checking.
 */
package com.veltatra.client.ads.internals.download.manager;

import com.veltatra.client.ads.internals.download.DownloadHeader;

import java.util.ArrayList;
import java.util.List;

class NetUtils {

    /** The headers every segment request of {@code info} sends. */
    static List<DownloadHeader> requestHeaders(List<DownloadHeader> headers, DownloadInfo info) {
        return headers == null ? new ArrayList<DownloadHeader>() : headers;
    }
}
