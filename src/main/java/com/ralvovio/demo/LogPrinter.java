package com.ralvovio.demo;

import android.util.Log;

/**
 * Formatted log output under a tag; DebugLog decides whether anything is printed.
 */
public final class LogPrinter {

    private static final String DEFAULT_TAG = "_mars";

    private final String tag;

    private LogPrinter(String tag) {
        this.tag = tag;
    }

    public static LogPrinter tag(String tag) {
        return new LogPrinter(tag);
    }

    /**
     * Log lines are written at once, so there is nothing buffered to flush.
     */
    public void flush() {
    }

    public static void print(Object obj) {
        // String.valueOf turns null into "null", so Log.d gets a non-null message.
        Log.d(DEFAULT_TAG, String.valueOf(obj));
    }

    public static void debug(String format, Object... args) {
        // With no args the format is logged as is, so a stray % cannot make String.format throw.
        Log.d(DEFAULT_TAG, args.length == 0 ? format : String.format(format, args));
    }

    public static void error(String format, Object... args) {
        Log.e(DEFAULT_TAG, args.length == 0 ? format : String.format(format, args));
    }
}
