/*
 * Items arrive as untyped Objects, so the receiver must cast them; errors carry only an int type.
 */
package com.veltatra.client.ads.internals.callbacks;

import java.util.List;

/**
 * Result of a native ad load: the items, or an error type.
 */
public interface DataCallback {
    void onItems(List<Object> items);

    void onError(int type);
}
