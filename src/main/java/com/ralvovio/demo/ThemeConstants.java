/*
 * Boxed theme constants: an enable flag set to false, day mode 1, night mode 2, and day as the
 * default.
 */
package com.ralvovio.demo;

public final class ThemeConstants {
    public static final Boolean ENABLED = false;
    public static final Integer MODE_DAY = 1;
    public static final Integer MODE_NIGHT = 2;
    public static final Integer DEFAULT_MODE = MODE_DAY;
}
