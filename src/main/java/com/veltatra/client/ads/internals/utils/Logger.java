/*
 * Funnels all logging into android.util.Log under one fixed tag, so filtering on that tag shows
 * every message. The many methods are aliases that differ only in log level and in how the text is
 * built.
 */
package com.veltatra.client.ads.internals.utils;

import android.util.Log;

/**
 * Log helpers over android.util.Log under one tag. Messages pass through String.valueOf, so a null
 * message is logged as "null".
 */
public final class Logger {
    private static final String TAG = "VeltatraSdk";

    public static void d(String msg) { Log.d(TAG, String.valueOf(msg)); }
    public static void debug(String msg) { Log.d(TAG, String.valueOf(msg)); }
    /**
     * The tag argument is not the log tag: it is put in front of the message, and a null tag or
     * message prints as "null".
     */
    public static void debug(String tag, String msg) { Log.d(TAG, tag + " " + msg); }
    public static void trace(String msg) { Log.d(TAG, String.valueOf(msg)); }
    public static void log(String tag, String msg) { Log.d(TAG, tag + " " + msg); }
    public static void logFormatted(String tag, String msg) { Log.d(TAG, tag + " " + msg); }
    /**
     * A null format becomes "null"; a format that does not fit the args throws
     * IllegalFormatException from String.format.
     */
    public static void debugFormat(String fmt, Object... args) { Log.d(TAG, String.format(String.valueOf(fmt), args)); }
    public static void printf(String fmt, Object... args) { Log.d(TAG, String.format(String.valueOf(fmt), args)); }
    public static void i(String msg) { Log.i(TAG, String.valueOf(msg)); }
    public static void info(String msg) { Log.i(TAG, String.valueOf(msg)); }
    public static void w(String msg) { Log.w(TAG, String.valueOf(msg)); }
    public static void warn(String msg) { Log.w(TAG, String.valueOf(msg)); }
    /**
     * With a Throwable, Log appends its stack trace to the message.
     */
    public static void warn(String msg, Throwable t) { Log.w(TAG, String.valueOf(msg), t); }
    public static void e(String msg) { Log.e(TAG, String.valueOf(msg)); }
    public static void e(String msg, Throwable t) { Log.e(TAG, String.valueOf(msg), t); }
    public static void error(String msg) { Log.e(TAG, String.valueOf(msg)); }
    public static void error(String msg, Throwable t) { Log.e(TAG, String.valueOf(msg), t); }
    public static void exception(String msg, Throwable t) { Log.e(TAG, String.valueOf(msg), t); }
    public static void logException(String msg, Throwable t) { Log.e(TAG, String.valueOf(msg), t); }
}
