package com.haibin.calendarview

import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Issue 14: the calendar helper loads the stems and branches arrays once. */
@RunWith(RobolectricTestRunner::class)
class CalendarTest {

    private fun loaded(name: String) =
        O000O0o0::class.java.getDeclaredField(name).apply { isAccessible = true }.get(null) as Array<*>

    @Test
    fun loadsStemsAndBranchesOnce() {
        O000O0o0.O000000o(RuntimeEnvironment.getApplication())
        val stems = loaded("O000000o_5")
        assertEquals(10, stems.size)
        assertEquals(12, loaded("O00000Oo").size)
        O000O0o0.O000000o(RuntimeEnvironment.getApplication())
        assertSame(stems, loaded("O000000o_5"))
    }
}
