/*
 * Drives the home screen under Robolectric. With fine location granted, a click starts
 * LocationService and turns the button to stop, and a second click stops the service and turns it
 * back; About Us then opens and closes with its back icon. Without the permission, a click starts
 * nothing and requests permissions, and granting them and passing the answer back starts the
 * service.
 */
package com.ralrano.trackingapp

import android.Manifest
import android.content.pm.PackageManager
import android.view.View
import android.widget.TextView
import com.ralrano.trackingapp.Activity.ActAboutUs
import com.ralrano.trackingapp.Activity.ActHome
import com.ralrano.trackingapp.Utils.LocationService
import com.ralrano.trackingapp.Utils.ServiceState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class HomeTest : AppTest() {

    @Test
    fun startsAndStopsTrackingAndOpensAboutUs() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val home = Robolectric.buildActivity(ActHome::class.java).setup().get()
        val button = home.findViewById<TextView>(R.id.home_btnTracking)

        button.performClick()
        // Robolectric only records the start request; nextStartedService takes that intent off the
        // record.
        val started = shadowOf(app).nextStartedService
        assertEquals(LocationService::class.java.name, started.component?.className)
        // Android runs the service that home started.
        val service = Robolectric.buildService(LocationService::class.java, started).create().startCommand(0, 1)
        assertEquals(ServiceState.STARTED, LocationService.serviceState)
        assertEquals(home.getString(R.string.strStopTracking), button.text.toString())

        button.performClick()
        // Stopping is also only recorded, so serviceState changes only once destroy runs the
        // service's onDestroy.
        assertEquals(LocationService::class.java.name, shadowOf(app).nextStoppedService.component?.className)
        service.destroy()
        assertEquals(ServiceState.STOPPED, LocationService.serviceState)
        assertEquals(home.getString(R.string.strStartTracking), button.text.toString())

        home.findViewById<View>(R.id.home_btnAboutUs).performClick()
        val about = Robolectric.buildActivity(ActAboutUs::class.java, shadowOf(home).nextStartedActivity).setup().get()
        assertEquals(about.getString(R.string.strAbout_us), about.base_tvTitle.text.toString())
        about.base_ivBack.performClick()
        assertTrue(about.isFinishing)
    }

    @Test
    fun asksForTheLocationPermissionBeforeTracking() {
        val home = Robolectric.buildActivity(ActHome::class.java).setup().get()
        home.findViewById<View>(R.id.home_btnTracking).performClick()
        // Without the permission, the click must not start the service.
        assertNull(shadowOf(app).nextStartedService)

        val request = shadowOf(home).lastRequestedPermission
        assertTrue(Manifest.permission.ACCESS_FINE_LOCATION in request.requestedPermissions)
        shadowOf(app).grantPermissions(*request.requestedPermissions)
        // The activity's callback is called by hand because Robolectric does not answer the
        // request itself; the grant on the line above is what hasLocationPermission reads.
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        assertEquals(LocationService::class.java.name, shadowOf(app).nextStartedService.component?.className)
    }
}
