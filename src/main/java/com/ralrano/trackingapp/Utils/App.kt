/*
 * Starts app-wide services when the process starts and offers static helpers used across the app.
 * onCreate initialises Hawk storage, creates the notification channel on Android 8 and later, and
 * connects both GPS receivers to showLocationSettingsDialogs. The companion object holds the
 * helpers for logging, toasts, connectivity, snackbars, the keyboard, the Retrofit client and the
 * device ID. It also holds alertDialog, the one location dialog shared by every caller, so each
 * call sees the dialog left by the previous one.
 */
package com.ralrano.trackingapp.Utils

import android.app.AlertDialog
import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.location.LocationManager
import android.net.ConnectivityManager
import android.os.Build
import android.provider.Settings
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.ContextCompat
import com.google.android.material.snackbar.Snackbar
import com.google.gson.GsonBuilder
import com.orhanobut.hawk.Hawk
import com.ralrano.trackingapp.ApiService
import com.ralrano.trackingapp.R
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import android.view.inputmethod.InputMethodManager

class App : Application() {
    var strTAG = "app"

    override fun onCreate() {
        super.onCreate()

        // Hawk has to be initialised before any get or put, and Application.onCreate runs before
        // any activity, service or receiver of the app is created.
        Hawk.init(applicationContext).build()

        // NotificationChannel exists only from API 26. On those versions a notification posted to
        // CHANNEL_ID needs the channel to exist, and creating it again with the same ID on each
        // start is harmless.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            val notificationChannel = NotificationChannel(
                CHANNEL_ID, "LocationChannel", NotificationManager.IMPORTANCE_HIGH)

            val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            manager.createNotificationChannel(notificationChannel)
        }

        // Both receivers hand provider changes to the location-off alert. GPSBroadcastReceiver is
        // declared in the manifest; GPSCheck needs its callback, so it is registered here.
        GPSBroadcastReceiver.onChangeSettings(object : OnGPSChangeSettings {
            override fun onShowDialog(isShow: Boolean) = showLocationSettingsDialogs(this@App, isShow)
        })
        val gpsCheck = GPSCheck(object : GPSCheck.LocationCallBack {
            override fun turnedOn() = showLocationSettingsDialogs(this@App, false)
            override fun turnedOff() = showLocationSettingsDialogs(this@App, true)
        })
        // The receiver is registered on the application context, so it keeps receiving for the
        // life of the process. RECEIVER_EXPORTED lets the system-sent PROVIDERS_CHANGED broadcast
        // reach it.
        registerReceiver(gpsCheck, IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION), RECEIVER_EXPORTED)
    }

    companion object {

        const val CHANNEL_ID = "default-channel"

        var gpsActionIsDoneOnce: Boolean = false;
        var strTAG = "app"
        var alertDialog: AlertDialog? = null;
        var firstConnect: Boolean = true;


        // LOG METHOD
        fun showLog(from: String, msg: String) {
            Log.v("From : $from", msg)
        }

        // TOAST METHOD
        fun showToast(context: Context, msg: String) {
            Toast.makeText(context, msg, Toast.LENGTH_LONG).show()
        }

        // CHECK INTERNET METHOD
        fun checkInternet(context: Context): Boolean {
            val connMgr = context.getSystemService(Context.CONNECTIVITY_SERVICE)
            if (connMgr is ConnectivityManager) {
                val activeNetwork = connMgr.activeNetworkInfo
                // A missing active network gives null, and null == true is false, so no network
                // yields false rather than an exception.
                return activeNetwork?.isConnected == true
            }
            return false
        }

        /**
         * A dialog that is showing is kept: isShow = false dismisses it, isShow = true leaves it up.
         * Otherwise each call builds a new dialog and replaces whatever alertDialog held before.
         */
        fun showLocationSettingsDialogs(context: Context, isShow: Boolean) {
            // Example: with the dialog up, a turnedOn callback (isShow = false) dismisses it,
            // while turnedOff (isShow = true) returns without stacking a second dialog.
            if (alertDialog?.isShowing == true) {
                if (!isShow) alertDialog!!.dismiss()
                return
            }

            // show dialog for location
            alertDialog = AlertDialog.Builder(context)
                .setTitle("Location On Required")
                .setMessage("Location is required for this app. Please enable location.")
                .setPositiveButton("Turn On",
                    object : DialogInterface.OnClickListener {
                        override
                        fun onClick(dialogInterface: DialogInterface, i: Int) {

                            val intent =
                                Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                            // The flag is needed because context can be the Application itself, as
                            // in onCreate, and starting an activity from a non-activity context
                            // without it throws.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

                            // startActivity can throw when no activity handles the intent; the
                            // dialog then stays up and the error is only logged.
                            try {
                                context.startActivity(intent)
                                alertDialog?.dismiss()
                            } catch (e: Exception) {
                                showLog(strTAG, "Error: ${e.printStackTrace()}")
                            }
                        }
                    })
                .setNegativeButton("No"
                ) { dialog, which -> alertDialog!!.dismiss() }
                .create();

            // Not cancelable, so back presses and outside touches leave it up; only the two
            // buttons close it.
            alertDialog!!.setCancelable(false)

            // Failures from show() are caught and logged here. For example,
            // TYPE_APPLICATION_OVERLAY needs the draw-over-other-apps permission.
            try {
                if (!alertDialog!!.isShowing) {
                    val window = alertDialog!!.window
                    // overlay type so the dialog can appear outside an activity
                    window!!.setType(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY)

                    // Only isShow = true makes the new dialog visible. With false the dialog is
                    // built, stored in alertDialog and left hidden.
                    if (isShow) {
                        alertDialog!!.show()
                    } else {
                        if (alertDialog!!.isShowing) {
                            showLog("LOC", "false dismiss")
                            alertDialog!!.dismiss()
                        }
                    }
                } else {
                    if (alertDialog!!.isShowing) {
                        showLog("LOC", "false dismiss")
                        alertDialog!!.dismiss()
                    }
                }
            } catch (e: Exception) {
                showLog(strTAG, "Error : ${e.printStackTrace()}")
            }
        }

        fun showSnackBar(view: View, strMessage: String){
            try {
                hideKeyboard(view)
                val snackbar: Snackbar =
                    Snackbar.make(view, strMessage, Snackbar.LENGTH_LONG)
                val sbView: View = snackbar.view
                sbView.setBackgroundColor(
                    Color.BLACK
                )
                // snackbar_text is the Material library's id for the message TextView, recoloured
                // white against the black background.
                val textView: TextView =
                    sbView.findViewById(R.id.snackbar_text)
                textView.setTextColor(Color.WHITE)

                snackbar.show()
            } catch (e: Exception) {
                // Snackbar.make throws when the view has no suitable parent; in that case no
                // snackbar appears and the trace is printed.
                e.printStackTrace()
            }
        }

        //HIDE SOFT KEYBOARD METHOD
        fun hideKeyboard(view: View) {
            // If no InputMethodManager is returned, ?. skips the call. Flags 0 hides the keyboard
            // without extra conditions.
            ContextCompat.getSystemService(view.context, InputMethodManager::class.java)
                ?.hideSoftInputFromWindow(view.windowToken, 0)
        }


        // API SERVICE

        // API INTERFACE OBJ
        fun getRetrofitApiService(): ApiService {
            // A new Retrofit and Gson are built on every call; nothing is cached.
            return getRetrofitBuilder().create(ApiService::class.java)
        }

        // API BUILDER OBJ
        fun getRetrofitBuilder(): Retrofit {
            // Lenient parsing accepts JSON that the strict parser rejects, such as unquoted names
            // or single-quoted strings.
            val gson = GsonBuilder()
                .setLenient()
                .create()

            // Retrofit requires a base URL ending in a slash, which is added here after the host
            // from Constant. Relative endpoint paths resolve against it.
            return Retrofit.Builder()
                .baseUrl("https://${Constant.apiBaseUrl}/")
                .addConverterFactory(GsonConverterFactory.create(gson))
                .build();
        }

        // API DEVICE ID
        fun getDeviceId(context: Context): String {
            // ANDROID_ID varies per signing key, user and device, and changes after a factory
            // reset. A null result would throw on return as a non-null String.
            return Settings.Secure.getString(
                context.contentResolver,
                Settings.Secure.ANDROID_ID
            )
        }

    }





}
