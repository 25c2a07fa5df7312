/*
 * Joins strings with a newline: a and b give "a\nb", and an empty list gives an empty string.
 */
package com.veltatra.client.ads.internals.utils.collection;

import java.util.List;

public class ListUtils {

    /** Never valid inside a URL, so joined URL lists split back unchanged. */
    public static final String SEPARATOR = "\n";

    public static String join(List<String> list) {
        return String.join(SEPARATOR, list);
    }
}
