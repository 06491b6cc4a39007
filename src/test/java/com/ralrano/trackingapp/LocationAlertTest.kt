/*
 * Switches the GPS provider off and on under Robolectric twice. Each time it checks that an alert
 * titled for location shows while the provider is off and is hidden once it is back on. Finally it
 * checks that the alert's positive button opens the system location settings.
 */
package com.ralrano.trackingapp

import android.content.DialogInterface
import android.location.LocationManager
import android.os.Looper
import android.provider.Settings
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.time.Duration

class LocationAlertTest : AppTest() {

    private fun setLocation(on: Boolean) {
        shadowOf(app.getSystemService(LocationManager::class.java)).setProviderEnabled(LocationManager.GPS_PROVIDER, on)
        // Advancing the main looper by a second lets queued and delayed main-thread work run
        // before the dialog is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    @Test
    fun locationOffShowsTheAlertAndOnTakesItAway() {
        repeat(2) {
            setLocation(false)
            val alert = ShadowAlertDialog.getLatestAlertDialog()
            assertTrue(alert.isShowing)
            assertEquals("Location On Required", shadowOf(alert).title.toString())
            setLocation(true)
            assertFalse(alert.isShowing)
        }
        setLocation(false)
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app).nextStartedActivity.action)
    }
}
