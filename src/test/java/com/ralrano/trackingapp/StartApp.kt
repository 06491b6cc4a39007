package com.ralrano.trackingapp

import android.app.Activity
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.StubServer
import java.time.Duration
import kotlin.random.Random

/**
 * The start command (README), not a test: runs the app in its host here, Robolectric, with the server
 * stand-in up. Robolectric creates the manifest's Application; this starts the launcher activity and
 * follows each screen it opens until one stays, then prints that screen and the texts it shows.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        // The device's own id, which a real device always has.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "%016x".format(Random.nextLong()))
        val stub = StubServer().start()
        try {
            var intent = app.packageManager.getLaunchIntentForPackage(app.packageName)
            var activity: Activity
            do {
                @Suppress("UNCHECKED_CAST")
                val screen = Class.forName(intent!!.component!!.className) as Class<Activity>
                activity = Robolectric.buildActivity(screen, intent).setup().get()
                println("Started ${screen.simpleName}")
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
                intent = shadowOf(activity).nextStartedActivity
            } while (intent != null)
            println("Screen reached: ${activity.javaClass.simpleName} ${texts(activity.window.decorView)}")
        } finally {
            stub.stop()
        }
    }

    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
