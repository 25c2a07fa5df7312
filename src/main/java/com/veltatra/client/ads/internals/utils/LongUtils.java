/*
 * Unboxes a List<Long> into a long[] of the same size and order; a null element throws
 * NullPointerException.
 */
package com.veltatra.client.ads.internals.utils;

import java.util.List;

public class LongUtils {

    public static long[] toLongArray(List<Long> list) {
        long[] result = new long[list.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = list.get(i);
        }
        return result;
    }
}
