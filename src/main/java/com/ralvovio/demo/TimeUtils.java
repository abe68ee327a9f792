/*
 * Date helpers that use the device's default calendar and time zone.
 */
package com.ralvovio.demo;

import java.util.Calendar;
import java.util.Date;

public class TimeUtils {
    // Whether the timestamp falls on today's date.
    public static boolean isSameDay(long timestamp) {
        Calendar now = Calendar.getInstance();
        Calendar day = Calendar.getInstance();
        day.setTime(new Date(timestamp));
        // Comparing the year as well as the day of the year stops the same date one year apart
        // from matching.
        return day.get(Calendar.YEAR) == now.get(Calendar.YEAR) && day.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
    }

    public static String formatDuration(long totalSeconds) {
        int hour = (int) (totalSeconds / 3600);
        int minute = (int) (totalSeconds % 3600 / 60);
        int second = (int) (totalSeconds % 60);

        // Each part is padded to at least two digits: 3725 seconds gives 01:02:05. Hours do not
        // wrap, so 360000 seconds gives 100:00:00.
        return (hour < 10 ? ("0" + String.valueOf(hour)) : String.valueOf(hour)) + ":"
                + (minute < 10 ? ("0" + String.valueOf(minute)) : String.valueOf(minute)) + ":"
                + (second < 10 ? ("0" + String.valueOf(second)) : String.valueOf(second));
    }
}
