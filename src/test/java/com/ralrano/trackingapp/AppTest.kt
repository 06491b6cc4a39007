package com.ralrano.trackingapp

import android.app.Activity
import android.app.Application
import android.net.ConnectivityManager
import android.net.NetworkInfo.DetailedState
import android.os.Looper
import android.provider.Settings
import android.widget.TextView
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import stubs.StubServer
import java.time.Duration

/** Each test runs the app in Robolectric with a device id and a fresh server stand-in. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val app: Application get() = RuntimeEnvironment.getApplication()
    lateinit var stub: StubServer

    @Before
    fun startDeviceAndServer() {
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "device-1")
        stub = StubServer().start()
        // Material's SnackbarManager is a static that outlives a test here. A snackbar left current by an earlier
        // test would queue this test's first one, and a queued snackbar is held only weakly, so a GC can drop it.
        Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager")
            .apply { isAccessible = true }.set(null, null)
    }

    @After
    fun stopServer() = stub.stop()

    fun setOnline(online: Boolean) = shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(
        if (online) ShadowNetworkInfo.newInstance(DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true) else null)

    /** Runs the main looper until the condition holds, while the server answers on its own threads. */
    fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /** Reads the snackbar's text, then lets that snackbar run out, so that the next one is shown at once, not queued. */
    fun snackText(activity: Activity): String? {
        shadowOf(Looper.getMainLooper()).idle()
        return activity.findViewById<TextView>(R.id.snackbar_text)?.text?.toString()
            .also { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4)) }
    }

    fun startedActivity(activity: Activity) = shadowOf(activity).nextStartedActivity?.component?.className
}
