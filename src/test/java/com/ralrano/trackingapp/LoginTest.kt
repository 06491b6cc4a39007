/*
 * Exercises the login screen against the test server, which holds one user added in open(). A
 * correct password finishes the screen, opens home, stores the logged-in flag in Hawk and
 * registers the device to that user; a wrong one shows the server's reply and the screen stays. An
 * unreachable server and an error status both show the generic error, and an empty password is
 * rejected with no progress dialog. Back pressed during the call closes both the dialog and the
 * screen.
 */
package com.ralrano.trackingapp

import android.view.KeyEvent
import com.orhanobut.hawk.Hawk
import com.ralrano.trackingapp.Activity.ActHome
import com.ralrano.trackingapp.Activity.ActLogin
import com.ralrano.trackingapp.Utils.Constant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import stubs.StubServer

class LoginTest : AppTest() {
    lateinit var login: ActLogin

    @Before
    fun open() {
        // AppTest starts a fresh server before every test, so the user is added again each time.
        stub.users["alice"] = StubServer.User("secret", "5551234", "alice@example.com")
        login = Robolectric.buildActivity(ActLogin::class.java).setup().get()
    }

    private fun logIn(username: String, password: String) {
        login.etUserName.setText(username)
        login.etPassword.setText(password)
        login.btnLogin.performClick()
    }

    @Test
    fun theRightPasswordOpensHome() {
        logIn("alice", "secret")
        // The reply comes in on the server's threads, and the screen reacts only on the main
        // looper, which waitFor keeps running.
        waitFor { login.isFinishing }
        assertEquals(ActHome::class.java.name, startedActivity(login))
        assertTrue(Hawk.get(Constant.sharedPref_isLogin, false))
        assertEquals("alice", stub.devices["device-1"])
    }

    @Test
    fun aWrongPasswordShowsTheReplyAndTheScreenStaysTillBack() {
        logIn("alice", "guess")
        waitFor { !login.customProgressDialog.isShowing }
        assertEquals(Constant.apiResWrongPassword, snackText(login))
        assertFalse(login.isFinishing)
        assertNull(startedActivity(login))
        login.ivBack.performClick()
        assertTrue(login.isFinishing)
    }

    @Test
    fun anUnreachableServerShowsSomethingWentWrong() {
        stub.stop()
        logIn("alice", "secret")
        waitFor { snackText(login) == login.getString(R.string.strSomethingWentWrong) }
        assertFalse(login.customProgressDialog.isShowing)
        // A new server is started so that AppTest's stopServer has a running one to stop after
        // this test.
        stub = StubServer().start()
    }

    @Test
    fun anErrorStatusShowsSomethingWentWrongAndClosesTheProgressDialog() {
        // With its context removed, the server answers this path with an error status instead of a
        // reply text.
        stub.https.removeContext("/AndroidServlet")
        logIn("alice", "secret")
        waitFor { snackText(login) == login.getString(R.string.strSomethingWentWrong) }
        assertFalse(login.customProgressDialog.isShowing)
    }

    @Test
    fun anEmptyPasswordIsRejectedAndCancelCloses() {
        logIn("alice", "")
        assertEquals("Password must be required.", snackText(login))
        assertFalse(login.customProgressDialog.isShowing)
        login.btnCancel.performClick()
        assertTrue(login.isFinishing)
    }

    @Test
    fun theProgressDialogShowsDuringTheCallAndBackClosesItAndTheScreen() {
        logIn("alice", "guess")
        assertTrue(login.customProgressDialog.isShowing)
        login.customProgressDialog.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        assertFalse(login.customProgressDialog.isShowing)
        assertTrue(login.isFinishing)
        waitFor { snackText(login) == Constant.apiResWrongPassword }
    }
}
