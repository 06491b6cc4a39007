/*
 * Hosts the home screen inside BaseActivity's container, where one button starts or stops
 * LocationService. The button's label follows LocationService.serviceState, which is read again on
 * each resume. A click sets the label at once, before the service itself changes that state. While
 * in front, the activity registers as the service's LocationUpdateResult, so each fix reaches
 * getLocationMessage; between visits it shows the last message the service stored in Hawk.
 * Tracking starts only once fine location is granted, either already or after the runtime request
 * answered in onRequestPermissionsResult.
 */
package com.ralrano.trackingapp.Activity

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.google.android.gms.location.LocationResult
import com.orhanobut.hawk.Hawk
import com.ralrano.trackingapp.R
import com.ralrano.trackingapp.Utils.App
import com.ralrano.trackingapp.Utils.Constant
import com.ralrano.trackingapp.Utils.LocationService
import com.ralrano.trackingapp.Utils.LocationUpdateResult
import com.ralrano.trackingapp.Utils.ServiceState

/**
 * Home: starts and stops the tracking service, shows the latest location message and opens About Us.
 */
class ActHome : BaseActivity(), LocationUpdateResult {
    val strTAG = "actHome"
    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult; answers
     * carrying any other code are ignored.
     */
    val REQUEST_LOCATION = 1
    /**
     * Set in initialize, which onCreate calls before clickEvent and onResume run; reading these
     * earlier throws UninitializedPropertyAccessException.
     */
    lateinit var btnTracking: AppCompatButton
    lateinit var tvLocation: AppCompatTextView
    lateinit var btnAboutUs: AppCompatButton

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflates the home layout into BaseActivity's container, so the ids looked up in
        // initialize exist only after this line.
        ViewGroup.inflate(this, R.layout.act_home, base_llSubMainContainer)
        initialize()
        clickEvent()
    }

    private fun initialize() {
        base_tvTitle.visibility = View.VISIBLE
        base_tvTitle.text = getString(R.string.app_name)
        btnTracking = findViewById(R.id.home_btnTracking)
        tvLocation = findViewById(R.id.home_tvLocation)
        btnAboutUs = findViewById(R.id.home_btnAboutUs)
    }

    override fun onResume() {
        super.onResume()
        // Registers for live fixes only while visible; onPause clears the field, so fixes that
        // arrive while the screen is paused are not pushed here.
        LocationService.locationUpdateResult = this
        // Fixes received while away were not delivered here, so the last saved message is shown
        // instead, or an empty text if nothing has been stored yet.
        tvLocation.text = Hawk.get(Constant.LOCATIONMSG, "")
        // The state is read again because the service may have started or stopped while this
        // screen was hidden.
        showServiceState(LocationService.serviceState)
    }

    override fun onPause() {
        LocationService.locationUpdateResult = null
        super.onPause()
    }

    private fun clickEvent() {
        btnTracking.setOnClickListener {
            if (LocationService.serviceState == ServiceState.STARTED) {
                stopService(Intent(this, LocationService::class.java))
                // The label changes now rather than waiting for the service's onDestroy to update
                // serviceState.
                showServiceState(ServiceState.STOPPED)
            } else if (hasLocationPermission()) {
                startTracking()
            } else {
                // Android asks the user for location (and, from 13, notifications) at run time.
                var permissions = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) permissions += Manifest.permission.POST_NOTIFICATIONS
                // The answer comes back later, in onRequestPermissionsResult, with
                // REQUEST_LOCATION as its code.
                ActivityCompat.requestPermissions(this, permissions, REQUEST_LOCATION)
            }
        }
        btnAboutUs.setOnClickListener {
            startActivity(Intent(this, ActAboutUs::class.java))
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode != REQUEST_LOCATION) return
        // The granted state is checked again rather than read from grantResults, so only fine
        // location decides; when it is denied, a snackbar explains why and nothing starts.
        if (hasLocationPermission()) startTracking()
        else App.showSnackBar(btnTracking, "Location permission is required for tracking.")
    }

    /**
     * Only fine location counts here; coarse location alone leaves this false.
     */
    private fun hasLocationPermission() =
        ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED

    private fun startTracking() {
        // Starts a foreground service, which must then call startForeground; LocationService does
        // this in onStartCommand.
        ContextCompat.startForegroundService(this, Intent(this, LocationService::class.java))
        showServiceState(ServiceState.STARTED)
    }

    private fun showServiceState(state: ServiceState) {
        // STARTED shows the stop label; every other state shows the start label.
        btnTracking.text = getString(if (state == ServiceState.STARTED) R.string.strStopTracking else R.string.strStartTracking)
    }

    /**
     * LocationService calls this for each fix while this screen is registered; the message is
     * shown as given, and the raw location goes only to the log.
     */
    override fun getLocationMessage(msg: String, locationResult: LocationResult) {
        App.showLog(strTAG, "Location: ${locationResult.lastLocation}")
        tvLocation.text = msg
    }
}
