/*
 * Exercises the sign-up screen against the test server. Checking a free username unlocks the
 * mobile, email and submit fields, and checking a taken one locks them again. Submitting then
 * registers the user and the device, sets the logged-in flag and opens home. Empty or malformed
 * fields and a missing network each show their own snackbar and leave the server with no users.
 */
package com.ralrano.trackingapp

import com.orhanobut.hawk.Hawk
import com.ralrano.trackingapp.Activity.ActHome
import com.ralrano.trackingapp.Activity.ActSignup
import com.ralrano.trackingapp.Utils.Constant
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import stubs.StubServer

class SignupTest : AppTest() {
    lateinit var signup: ActSignup

    @Before
    fun open() {
        signup = Robolectric.buildActivity(ActSignup::class.java).setup().get()
    }

    private fun checkAvailability(name: String): String? {
        signup.etUserName.setText(name)
        signup.btnCheckAvailability.performClick()
        // The dialog must be showing while the request is out; waitFor then runs the main looper
        // until the reply closes it.
        assertTrue(signup.customProgressDialog.isShowing)
        waitFor { !signup.customProgressDialog.isShowing }
        return snackText(signup)
    }

    private fun submit(mobile: String, email: String) {
        signup.etMobileNumber.setText(mobile)
        signup.etEmail.setText(email)
        signup.btnSubmit.performClick()
    }

    @Test
    fun availabilityUnlocksDetailsForAFreeNameAndLocksThemForATakenOne() {
        // Submit stays disabled until a username has been checked.
        assertFalse(signup.btnSubmit.isEnabled)
        assertEquals(Constant.apiResUseUserName, checkAvailability("alice"))
        assertTrue(signup.btnSubmit.isEnabled && signup.etMobileNumber.isEnabled && signup.etEmail.isEnabled)

        // Putting the user straight into the server's map makes the name taken without going
        // through sign up.
        stub.users["bob"] = StubServer.User("secret", "5550000", "bob@example.com")
        assertEquals(Constant.apiResAlreadyExist, checkAvailability("bob"))
        assertFalse(signup.btnSubmit.isEnabled || signup.etMobileNumber.isEnabled || signup.etEmail.isEnabled)
    }

    @Test
    fun submitRegistersTheDeviceAndOpensHome() {
        checkAvailability("alice")
        submit("5551234", "alice@example.com")
        waitFor { signup.isFinishing }
        assertEquals(ActHome::class.java.name, startedActivity(signup))
        assertTrue(Hawk.get(Constant.sharedPref_isLogin, false))
        assertEquals("alice", stub.devices["device-1"])
        assertEquals("alice@example.com", stub.users["alice"]!!.email)
    }

    @Test
    fun fieldChecksAndNoNetworkSendNothing() {
        signup.btnCheckAvailability.performClick()
        assertEquals("Username must be required.", snackText(signup))
        checkAvailability("alice")
        submit("", "alice@example.com")
        assertEquals("Mobile number must be required.", snackText(signup))
        submit("5551234", "alice.example.com")
        assertEquals("Please enter valid email address.", snackText(signup))
        // With no active network reported, this submit must send nothing, so the server's user map
        // stays empty.
        setOnline(false)
        submit("5551234", "alice@example.com")
        assertEquals(signup.getString(R.string.strNoInternet), snackText(signup))
        assertFalse(signup.customProgressDialog.isShowing)
        assertTrue(stub.users.isEmpty())
    }
}
