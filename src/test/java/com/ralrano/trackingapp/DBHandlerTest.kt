/*
 * Checks DBHandler's table of kept points inside a Robolectric application. Rows come back in
 * insertion order with all their fields, a delete removes only the row whose id is given, and an
 * empty table yields an empty list.
 */
package com.ralrano.trackingapp

import com.ralrano.trackingapp.Model.LocationModel
import com.ralrano.trackingapp.Utils.DBHandler
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class DBHandlerTest {
    val app = RuntimeEnvironment.getApplication()

    @Test
    fun rowsComeBackInOrderWithTheirFieldsAndDeleteRemovesOnlyThatRow() {
        val db = DBHandler(app)
        db.insertLocationData(LocationModel("1.5", "2.5", "3.0", "device-1", "100.0", "90.0", "2026-12-18 10:00:00", "5.0"))
        db.insertLocationData(LocationModel("4.5", "5.5", "0.0", "device-1", "0.0", "0.0", "2026-12-18 10:00:10", "8.0"))
        val rows = db.getLocationData(app)
        // The first point inserted must be the first row read back.
        assertEquals(listOf("1.5", "4.5"), rows.map { it.lat })
        with(rows[0]) {
            assertEquals(listOf("2.5", "3.0", "device-1", "90.0", "2026-12-18 10:00:00", "5.0"), listOf(long, speed, imei, dir, date, acc))
        }

        // Deleting by the first row's id must report success and leave only the second row in the
        // table.
        assertTrue(db.deleteLocationDetails(rows[0].id))
        assertEquals(listOf(rows[1].id), db.getLocationData(app).map { it.id })
    }

    @Test
    fun anEmptyTableGivesAnEmptyList() {
        assertTrue(DBHandler(app).getLocationData(app).isEmpty())
    }
}
