/*
 * Three named actions; their declaration order fixes each ordinal().
 */
package com.veltatra.client.ads.internals.download;

public enum DownloadAction {
    Open, Install, Download
}
