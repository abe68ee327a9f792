/*
 * Checks that TrunkBranchAnnals.init fills its static stem and branch arrays from the app's
 * resources, and that a second init keeps the very same array object.
 */
package com.haibin.calendarview

import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The calendar helper loads the stems and branches arrays once. */
@RunWith(RobolectricTestRunner::class)
class CalendarTest {

    /**
     * Reads the named private field by reflection; get(null) works because the field is static.
     */
    private fun loaded(name: String) =
        TrunkBranchAnnals::class.java.getDeclaredField(name).apply { isAccessible = true }.get(null) as Array<*>

    @Test
    fun loadsStemsAndBranchesOnce() {
        TrunkBranchAnnals.init(RuntimeEnvironment.getApplication())
        val stems = loaded("trunkStrings")
        assertEquals(10, stems.size)
        assertEquals(12, loaded("branchStrings").size)
        TrunkBranchAnnals.init(RuntimeEnvironment.getApplication())
        // assertSame compares identity, so a second init that built an equal but new array would
        // fail here.
        assertSame(stems, loaded("trunkStrings"))
    }
}
