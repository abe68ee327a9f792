package com.ralvovio.demo;

import android.text.TextUtils;

import java.util.Collection;
import java.util.regex.Pattern;

public final class StringUtils {

    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");

    private StringUtils() {
    }

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }

    public static boolean isEmail(String s) {
        // The check ignores surrounding spaces, but the caller keeps the untrimmed text.
        return s != null && EMAIL.matcher(s.trim()).matches();
    }

    /**
     * The value itself unless it is null or empty, then the fallback.
     */
    public static String noEmpty(String value, String fallback) {
        // Text that holds only spaces counts as not empty and is returned.
        return isEmpty(value) ? fallback : value;
    }

    public static String defaultIfEmpty(String value, String fallback) {
        return noEmpty(value, fallback);
    }

    /**
     * The first value that is neither null nor empty; null when there is none.
     */
    public static String firstNonEmpty(String... values) {
        for (String value : values) {
            if (!isEmpty(value)) {
                return value;
            }
        }
        return null;
    }

    /**
     * Parses a decimal integer; null or unparsable text gives 0.
     */
    public static int toInt(String s) {
        if (isEmpty(s)) {
            return 0;
        }
        try {
            // The trim lets " 42 " parse. Numbers outside the int range also give 0.
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
