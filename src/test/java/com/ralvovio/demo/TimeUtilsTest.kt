/*
 * Checks how TimeUtils formats connected seconds and tells whether a time falls on today.
 */
package com.ralvovio.demo

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class TimeUtilsTest {
    @Test
    fun formatsConnectedTimeAndToday() {
        // 3725 s is 1 h 2 min 5 s; at 360000 s the hours reach 100.
        assertEquals("01:02:05", TimeUtils.formatDuration(3725))
        assertEquals("100:00:00", TimeUtils.formatDuration(360000))
        assertTrue(TimeUtils.isSameDay(System.currentTimeMillis()))
        // A time 366 days ago is never the same day.
        assertFalse(TimeUtils.isSameDay(System.currentTimeMillis() - 366L * 24 * 3600 * 1000))
    }
}
