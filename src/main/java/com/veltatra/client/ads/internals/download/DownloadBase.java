/*
 * Abstract type with no members, so subclasses inherit nothing but the type.
 */
package com.veltatra.client.ads.internals.download;

public abstract class DownloadBase {
}
