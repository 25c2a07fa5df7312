/*
 * Closes a Closeable when non-null and discards an IOException; runtime exceptions from close
 * still propagate.
 */
package com.veltatra.client.ads.internals.utils;

import java.io.Closeable;
import java.io.IOException;

public class Closer {
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
