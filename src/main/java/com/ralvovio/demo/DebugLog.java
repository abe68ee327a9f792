package com.ralvovio.demo;

import android.util.Log;

/**
 * Logging gate for the whole app; every method except flush writes nothing while enabled is false.
 */
public class DebugLog {
    public static boolean enabled;

    public static void flush() {
        LogPrinter.tag("_mars").flush();
    }

    // Messages longer than 3072 characters are written as several log lines.
    public static void debug(String str, String str2) {
        // Null or empty tags and messages are dropped without logging anything.
        if (enabled && str != null && str.length() != 0 && str2 != null && str2.length() != 0) {
            if (((long) str2.length()) <= 3072) {
                Log.d(str, str2);
                return;
            }
            // Each pass logs the first 3072 characters and keeps the rest, so a 7000-character
            // message gives lines of 3072, 3072 and 856.
            while (((long) str2.length()) > 3072) {
                String substring = str2.substring(0, 3072);
                str2 = str2.substring(3072);
                Log.d(str, substring);
            }
            Log.d(str, str2);
        }
    }

    public static void debugDefault(String str) {
        debug("_mars", str);
    }

    public static void error(String str, String str2) {
        if (enabled) {
            Log.e(str, str2);
        }
    }

    public static void info(String str, String str2) {
        if (enabled) {
            Log.i(str, str2);
        }
    }

    /**
     * Exceptions thrown while printing are caught here so logging never interrupts the caller.
     */
    public static void dump(Object obj) {
        if (enabled) {
            try {
                LogPrinter.print(obj);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void printf(String str, Object... objArr) {
        if (enabled) {
            try {
                LogPrinter.debug(str, objArr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void errorf(String str, Object... objArr) {
        if (enabled) {
            try {
                LogPrinter.error(str, objArr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
