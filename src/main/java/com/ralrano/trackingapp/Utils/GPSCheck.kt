/*
 * Turns provider-change broadcasts into turnedOn or turnedOff calls on the given LocationCallBack.
 * A burst of broadcasts collapses into one check. The first broadcast sets the shared
 * App.gpsActionIsDoneOnce flag and schedules a provider read one second later, and that read
 * clears the flag and calls back.
 */
package com.ralrano.trackingapp.Utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.os.Handler
import com.ralrano.trackingapp.Utils.App.Companion.gpsActionIsDoneOnce
import com.ralrano.trackingapp.Utils.App.Companion.showLog

class GPSCheck(private val locationCallBack: LocationCallBack) : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action == LocationManager.PROVIDERS_CHANGED_ACTION) {
            val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            // Ignore further broadcasts until the delayed check has run

            if (!gpsActionIsDoneOnce) {
                showLog("LOC", "lll")
                gpsActionIsDoneOnce = true

                // Handler() binds to the looper of the thread running onReceive, so the delayed
                // block runs on that same thread.
                val handler = Handler()

                handler.postDelayed({
                    gpsActionIsDoneOnce = false
                    // Providers are read when the delay ends, not when the broadcast arrived.
                    // Location counts as on if either provider is enabled.
                    val isGpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    val isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                    if (!isGpsEnabled && !isNetworkEnabled) {
                        // Location switched off
                        showLog("LOC", "OFF")
                        locationCallBack.turnedOff()

                    } else {
                        // Location switched on
                        showLog("LOC", "ON")
                        locationCallBack.turnedOn()
                    }


                    showLog("LOC", "ll")
                }, 1000)
            }
        }
    }

    /**
     * Exactly one of these two methods is called for each delayed check.
     */
    interface LocationCallBack {
        fun turnedOn()
        fun turnedOff()
    }

}
