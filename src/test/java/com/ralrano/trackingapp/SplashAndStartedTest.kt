/*
 * Checks the first screens. Splash opens the start screen when not logged in, and home when Hawk
 * holds the logged-in flag. The start screen's buttons open login and sign up, or finish the
 * screen. A notification channel with App.CHANNEL_ID must already exist when a test begins.
 */
package com.ralrano.trackingapp

import android.app.NotificationManager
import android.os.Looper
import android.view.View
import com.orhanobut.hawk.Hawk
import com.ralrano.trackingapp.Activity.ActHome
import com.ralrano.trackingapp.Activity.ActLogin
import com.ralrano.trackingapp.Activity.ActSignup
import com.ralrano.trackingapp.Activity.ActSplash
import com.ralrano.trackingapp.Activity.ActStarted
import com.ralrano.trackingapp.Utils.App
import com.ralrano.trackingapp.Utils.Constant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

class SplashAndStartedTest : AppTest() {

    private fun screenAfterSplash(): String? {
        val splash = Robolectric.buildActivity(ActSplash::class.java).setup().get()
        // Splash must wait: nothing is started until the main looper has advanced by a second.
        assertNull(startedActivity(splash))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(splash.isFinishing)
        return startedActivity(splash)
    }

    @Test
    fun splashOpensStartedWhenNotLoggedIn() {
        assertNotNull(app.getSystemService(NotificationManager::class.java).getNotificationChannel(App.CHANNEL_ID))
        assertEquals(ActStarted::class.java.name, screenAfterSplash())
    }

    @Test
    fun splashOpensHomeWhenLoggedIn() {
        // Before any activity: App.onCreate has readied Hawk.
        Hawk.put(Constant.sharedPref_isLogin, true)
        assertEquals(ActHome::class.java.name, screenAfterSplash())
    }

    @Test
    fun startedOpensLoginAndSignupAndExitCloses() {
        val started = Robolectric.buildActivity(ActStarted::class.java).setup().get()
        // startedActivity takes the latest start off the record, so each click is checked on its
        // own.
        started.findViewById<View>(R.id.started_btnLogin).performClick()
        assertEquals(ActLogin::class.java.name, startedActivity(started))
        started.findViewById<View>(R.id.started_btnSignUp).performClick()
        assertEquals(ActSignup::class.java.name, startedActivity(started))
        started.findViewById<View>(R.id.started_btnExit).performClick()
        assertTrue(started.isFinishing)
    }
}
