package com.ralvovio.demo;

import java.math.BigDecimal;

public final class MathUtils {

    private MathUtils() {
    }

    /**
     * Decimal sum, so 1.5 + 2 gives 3.5 without binary rounding noise.
     */
    public static float add(float a, float b) {
        // Float.toString gives the shortest decimal, so 0.1f adds as 0.1. NaN or infinity throws
        // NumberFormatException.
        return new BigDecimal(Float.toString(a)).add(new BigDecimal(Float.toString(b))).floatValue();
    }

    public static int max(int a, int b) {
        return Math.max(a, b);
    }

    public static long max(long a, long b) {
        return Math.max(a, b);
    }

    public static long atLeast(long value, long min) {
        return Math.max(value, min);
    }

    /**
     * Keeps the value at or above the lower bound.
     */
    public static int bound(int value, int min) {
        return Math.max(value, min);
    }

    public static int limit(int value, int min) {
        // Same as bound: a lower bound only, with no upper limit.
        return bound(value, min);
    }
}
