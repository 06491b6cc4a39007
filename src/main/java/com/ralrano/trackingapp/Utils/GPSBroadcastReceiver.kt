/*
 * Reacts to location-provider changes by telling a registered OnGPSChangeSettings listener whether
 * to show the location-required dialog. The listener lives in the companion object, so every
 * receiver instance shares it, and it must be set through onChangeSettings first. The shared
 * App.firstConnect flag decides which broadcasts reach the listener.
 */
package com.ralrano.trackingapp.Utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import com.ralrano.trackingapp.Utils.App.Companion.firstConnect
import com.ralrano.trackingapp.Utils.App.Companion.showLog

class GPSBroadcastReceiver : BroadcastReceiver() {
    var strTAG = "GPSBroadcastReceiver"
    internal var isGpsEnabled = false
    internal var isNetworkEnabled = false
    private val NO_CONNECTION_TYPE = -1
    private val sLastType = -1
    var isBroadcastTriggered = false
    var isLocationRequiredDialog = true

    companion object {
        var listener: OnGPSChangeSettings? = null
        fun onChangeSettings(listener:OnGPSChangeSettings) {
            this.listener = listener
        }
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        showLog(strTAG, "onReceive() called")
        // Once set, this flag stays true for this instance. Only the first delivery is examined,
        // and later deliveries just log the call.
        if (!isBroadcastTriggered) {
            isBroadcastTriggered = true
            val act = intent!!.action
            if (act != null) {
                if (act.matches(LocationManager.PROVIDERS_CHANGED_ACTION.toRegex())) {
                    val locationManager = context!!.getSystemService(Context.LOCATION_SERVICE) as LocationManager
                    isGpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                    showLog(strTAG, "Location Providers changed, is GPS Enabled: $isGpsEnabled")
                    // firstConnect flips on each handled broadcast. If it starts true, the first
                    // broadcast notifies the listener and clears it, the second only sets it back,
                    // and the third notifies again.
                    if (firstConnect) {
                        showLog(strTAG, "First Connect true")
                        // The dialog is requested only when both the GPS and network providers are
                        // off, and either one being on hides it. listener is dereferenced with !!,
                        // so it must be registered before this point.
                        if (!isGpsEnabled && !isNetworkEnabled) {
                            listener!!.onShowDialog(true)
                            isLocationRequiredDialog = false
                            showLog(strTAG, "Location is off")
                        } else {
                            showLog(strTAG, "Location is true")
                            listener!!.onShowDialog(false)
                        }
                        firstConnect = false
                    } else {
                        firstConnect = true
                    }
                }
            }
            showLog(strTAG, "action $act")
        }
    }
}
