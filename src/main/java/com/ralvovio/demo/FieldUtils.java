package com.ralvovio.demo;

public final class FieldUtils {

    private FieldUtils() {
    }

    /**
     * The value itself unless it is null or empty, then the fallback.
     */
    public static String noEmpty(String value, String fallback) {
        // Blank text such as " " is not empty and is returned as is.
        return value == null || value.isEmpty() ? fallback : value;
    }
}
