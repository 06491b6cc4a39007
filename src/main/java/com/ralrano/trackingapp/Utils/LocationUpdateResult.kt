/*
 * Callback that delivers a text message together with a Play services LocationResult.
 */
package com.ralrano.trackingapp.Utils

import com.google.android.gms.location.LocationResult

interface LocationUpdateResult {
    fun getLocationMessage(msg: String, locationResult: LocationResult)
}
