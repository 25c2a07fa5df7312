/*
 * Formats times as HTTP date strings in GMT with the US locale, adding a process-wide offset to
 * the current clock.
 */
package com.veltatra.client.ads.internals.download;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.SimpleTimeZone;

public class HttpDateUtils {

    private static volatile long timeOffset = 0;

    public static String formatHttpDate(Date date) {
        return httpDateFormat().format(date);
    }

    /**
     * A new SimpleDateFormat per call, because that class is not thread-safe.
     */
    private static DateFormat httpDateFormat() {
        DateFormat httpDateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
        httpDateFormat.setTimeZone(new SimpleTimeZone(0, "GMT"));
        return httpDateFormat;
    }

    public static long currentTimeWithOffset() {
        // The offset is in milliseconds and read without locking through the volatile field.
        return System.currentTimeMillis() + timeOffset;
    }

    public static synchronized String nowHttpDate() {
        Date now = new Date(HttpDateUtils.currentTimeWithOffset());
        return HttpDateUtils.formatHttpDate(now);
    }

}
