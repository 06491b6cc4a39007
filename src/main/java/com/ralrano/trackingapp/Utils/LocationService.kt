package com.ralrano.trackingapp.Utils

import android.app.Service
import android.content.Intent
import android.content.pm.ServiceInfo
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper

import androidx.core.app.NotificationCompat

import com.google.android.gms.location.LocationResult
import com.orhanobut.hawk.Hawk
import com.ralrano.trackingapp.Model.LocationModel
import com.ralrano.trackingapp.R

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * The tracking service that home starts and stops. It runs in the foreground, turns each fix of the
 * GPS and network providers into a LocationModel and sends it to the server; a point that can't be
 * sent is kept in DBHandler's table, and kept points are sent after the next point that goes through.
 */
class LocationService : Service() {
    val strTAG = "LocationService"
    lateinit var locationManager: LocationManager
    lateinit var dbHandler: DBHandler

    // Retrofit may answer on its own thread; DBHandler's Toasts need the main one.
    private val mainHandler = Handler(Looper.getMainLooper())
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)

    private val locationListener = object : LocationListener {
        override fun onLocationChanged(location: Location) = onFix(location)
    }

    companion object {
        const val NOTIFICATION_ID = 1

        // Read by home; the service sets it as it starts and stops.
        var serviceState = ServiceState.STOPPED

        // The screen that shows each fix, while it is in front.
        var locationUpdateResult: LocationUpdateResult? = null
    }

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onCreate() {
        super.onCreate()
        locationManager = getSystemService(LOCATION_SERVICE) as LocationManager
        dbHandler = DBHandler(this)
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val notification = NotificationCompat.Builder(this, App.CHANNEL_ID)
            .setContentTitle(getString(R.string.app_name))
            .setContentText(getString(R.string.strTracking))
            .setSmallIcon(R.drawable.ic_tracking)
            .setOngoing(true)
            .build()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION)
        } else {
            startForeground(NOTIFICATION_ID, notification)
        }
        // Home asks for the location permission before it starts the service.
        for (provider in listOf(LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER)) {
            locationManager.requestLocationUpdates(provider, 10_000L, 0f, locationListener)
        }
        serviceState = ServiceState.STARTED
        App.showLog(strTAG, "Tracking started")
        return START_STICKY
    }

    override fun onDestroy() {
        locationManager.removeUpdates(locationListener)
        serviceState = ServiceState.STOPPED
        App.showLog(strTAG, "Tracking stopped")
        super.onDestroy()
    }

    private fun onFix(location: Location) {
        val point = LocationModel(
            location.latitude.toString(), location.longitude.toString(), location.speed.toString(),
            App.getDeviceId(this), location.altitude.toString(), location.bearing.toString(),
            dateFormat.format(Date(location.time)), location.accuracy.toString())
        val message = "Lat: ${point.lat}, Long: ${point.long}, Speed: ${point.speed}, At: ${point.date}"
        Hawk.put(Constant.LOCATIONMSG, message)
        locationUpdateResult?.getLocationMessage(message, LocationResult.create(listOf(location)))

        if (!App.checkInternet(this)) {
            dbHandler.insertLocationData(point)
            return
        }
        send(point) { sent ->
            if (!sent) {
                dbHandler.insertLocationData(point)
            } else {
                for (kept in dbHandler.getLocationData(this)) {
                    send(kept) { if (it) dbHandler.deleteLocationDetails(kept.id) }
                }
            }
        }
    }

    // onDone gets, on the main thread, whether the server took the point.
    private fun send(point: LocationModel, onDone: (Boolean) -> Unit) {
        App.getRetrofitApiService().sendLocation(point.lat, point.long, point.speed, point.imei,
            point.alt, point.dir, point.date, point.acc).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                response.body()?.close()
                App.showLog(strTAG, "Point sent: ${response.code()}")
                mainHandler.post { onDone(response.isSuccessful) }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                App.showLog(strTAG, "Point not sent: $t")
                mainHandler.post { onDone(false) }
            }
        })
    }
}
