/*
 * Static logging helpers that do nothing until the public enabled flag is set to true; it starts
 * false. debug writes to the Android log directly and splits long text, while dump, printf and
 * errorf go through LogPrinter and print any exception it throws instead of passing it on. flush
 * is not gated by enabled.
 */
package com.ralvovio.demo;

import android.util.Log;

public class DebugLog {
    public static boolean enabled;

    public static void flush() {
        LogPrinter.tag("_mars").flush();
    }

    // Messages longer than 3072 characters are written as several log lines.
    public static void debug(String tag, String message) {
        // A null or empty tag or message is dropped without any output.
        if (enabled && tag != null && tag.length() != 0 && message != null && message.length() != 0) {
            if (message.length() <= 3072) {
                Log.d(tag, message);
                return;
            }
            // A 7000-character message is logged as 3072 characters, then 3072, then the remaining
            // 856 after the loop.
            while (message.length() > 3072) {
                String substring = message.substring(0, 3072);
                message = message.substring(3072);
                Log.d(tag, substring);
            }
            Log.d(tag, message);
        }
    }

    public static void debugDefault(String message) {
        debug("_mars", message);
    }

    public static void error(String tag, String message) {
        if (enabled) {
            Log.e(tag, message);
        }
    }

    public static void info(String tag, String message) {
        if (enabled) {
            Log.i(tag, message);
        }
    }

    public static void dump(Object obj) {
        if (enabled) {
            try {
                LogPrinter.print(obj);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void printf(String format, Object... args) {
        if (enabled) {
            try {
                LogPrinter.debug(format, args);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void errorf(String format, Object... args) {
        if (enabled) {
            try {
                LogPrinter.error(format, args);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
