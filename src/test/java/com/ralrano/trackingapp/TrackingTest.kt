/*
 * Runs LocationService with fine location granted and feeds it simulated GPS fixes. A fix taken
 * while online must reach the server with its latitude, longitude and device id, and must show on
 * home. A fix taken offline is kept in DBHandler's table and sent with the next online fix, after
 * which the table is empty. A fix the server cannot take is kept. The service is destroyed after
 * each test, which removes its listener and resets serviceState.
 */
package com.ralrano.trackingapp

import android.Manifest
import android.location.Location
import android.location.LocationManager
import android.os.Looper
import android.os.SystemClock
import android.widget.TextView
import com.ralrano.trackingapp.Activity.ActHome
import com.ralrano.trackingapp.Utils.App
import com.ralrano.trackingapp.Utils.Constant
import com.ralrano.trackingapp.Utils.DBHandler
import com.ralrano.trackingapp.Utils.LocationService
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import stubs.StubServer
import java.time.Duration

class TrackingTest : AppTest() {
    lateinit var service: ServiceController<LocationService>
    lateinit var db: DBHandler

    @Before
    fun startTracking() {
        db = DBHandler(app)
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // startCommand runs onStartCommand, which registers the location listener that
        // simulateLocation later reaches.
        service = Robolectric.buildService(LocationService::class.java).create().startCommand(0, 1)
    }

    @After
    fun stopTracking() {
        service.destroy()
    }

    private fun fix(latitude: Double) {
        // The service asks for a fix every 10 s at most.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        val location = Location(LocationManager.GPS_PROVIDER)
        location.latitude = latitude
        location.longitude = 2.25
        location.time = System.currentTimeMillis()
        location.elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos()
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(location)
        // Location delivery is queued on the main looper, and idle runs onFix before the test
        // looks at the table.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun aFixWhileOnlineReachesTheServerAndHome() {
        assertEquals(App.CHANNEL_ID, shadowOf(service.get()).lastForegroundNotification.channelId)
        val home = Robolectric.buildActivity(ActHome::class.java).setup().get()
        fix(48.5)
        waitFor { stub.points.isNotEmpty() }
        assertEquals("48.5", stub.points[0][Constant.apiPARM_LAT])
        assertEquals("2.25", stub.points[0][Constant.apiPARM_LANG])
        assertEquals("device-1", stub.points[0][Constant.apiPARM_IMEI])
        assertTrue(home.findViewById<TextView>(R.id.home_tvLocation)!!.text.contains("48.5"))
    }

    @Test
    fun aFixWhileOfflineIsKeptAndSentWithTheNextOne() {
        setOnline(false)
        fix(1.5)
        assertEquals(listOf("1.5"), db.getLocationData(app).map { it.lat })
        assertTrue(stub.points.isEmpty())

        setOnline(true)
        fix(2.5)
        // The two points may arrive in either order, since the kept one is sent from the new one's
        // callback; the table empties only once the server has accepted the kept point.
        waitFor { stub.points.size == 2 && db.getLocationData(app).isEmpty() }
        assertEquals(setOf("1.5", "2.5"), stub.points.map { it[Constant.apiPARM_LAT] }.toSet())
    }

    @Test
    fun aPointTheServerDoesNotTakeIsKept() {
        stub.stop()
        fix(3.5)
        // The point is kept only after the failed call's callback runs on the main thread, so the
        // test waits instead of checking at once.
        waitFor { db.getLocationData(app).isNotEmpty() }
        assertEquals("3.5", db.getLocationData(app)[0].lat)
        stub = StubServer().start()
    }
}
