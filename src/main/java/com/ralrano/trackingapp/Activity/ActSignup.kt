/*
 * Runs a signup screen in which the username must pass an availability check before the mobile,
 * email and submit controls can be used. The check button validates the username, checks
 * connectivity and sends a GET query. A reply that matches one constant enables the rest of the
 * form, and a reply that matches another disables it again. Submit validates mobile and email,
 * then sends a register query that includes the device id. A matching reply stores a login flag
 * with Hawk and opens the home screen, while every OkHttp callback hops to the UI thread before it
 * touches views.
 */
package com.ralrano.trackingapp.Activity

import android.content.Intent
import android.os.Bundle
import android.util.Patterns
import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView

import com.orhanobut.hawk.Hawk
import com.ralrano.trackingapp.R
import com.ralrano.trackingapp.Utils.App
import com.ralrano.trackingapp.Utils.Constant

import java.io.IOException

import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

class ActSignup : BaseActivity() {

    /**
     * Tag passed to App.showLog for every log line in this screen, including the full request URL.
     */
    val strTAG = "actSignUp"

    lateinit var etUserName: AppCompatEditText
    lateinit var btnCheckAvailability: AppCompatButton
    lateinit var etMobileNumber: AppCompatEditText
    lateinit var etEmail: AppCompatEditText
    lateinit var btnSubmit: AppCompatButton
    lateinit var btnCancel: AppCompatButton
    lateinit var ivBack: AppCompatImageView

    /**
     * Container for the mobile and email section; it is dimmed to half alpha while the form is
     * locked and restored to full alpha when unlocked.
     */
    lateinit var llSignupDetails: LinearLayout

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inflates the signup layout into the container supplied by BaseActivity; this must happen
        // before initialize(), or the findViewById lookups there would find nothing.
        layoutInflater.inflate(R.layout.act_signup, base_llSubMainContainer)

        // initialize() must run before clickEvent(), because the listeners are attached to
        // lateinit fields that initialize() assigns; reversing the order throws
        // UninitializedPropertyAccessException.
        initialize()
        clickEvent()
    }

    /**
     * Binds every view field and then starts the form in the locked state, so submit stays
     * unusable until an availability reply unlocks it.
     */
    private fun initialize() {
        //To Hide Base Toolbar from Activity.
        base_Toolbar.visibility = View.GONE

        etUserName = findViewById(R.id.signup_etUsername)
        btnCheckAvailability = findViewById(R.id.signup_btnCheckAvailability)

        etMobileNumber = findViewById(R.id.signup_etMobileNO)
        etEmail = findViewById(R.id.signup_etEmailAddress)
        btnSubmit = findViewById(R.id.signup_btnSubmit)
        btnCancel = findViewById(R.id.signup_btnCancel)
        llSignupDetails = findViewById(R.id.signup_llSIgnUpDetails)
        ivBack = findViewById(R.id.signup_ivBack)

        //Set View disable
        setViewDisable()
    }

    /**
     * Locks only the mobile and email fields and the submit button; the username field and the
     * check button stay active so the user can try another name.
     */
    fun setViewDisable(){
        etEmail.isEnabled = false
        etMobileNumber.isEnabled = false
        llSignupDetails.alpha = 0.5f
        btnSubmit.isClickable = false
        btnSubmit.isFocusable = false
        btnSubmit.isEnabled = false
    }

    /**
     * Exact inverse of setViewDisable, called only when the availability reply matches
     * Constant.apiResUseUserName.
     */
    fun setViewEnable(){
        etEmail.isEnabled = true
        etMobileNumber.isEnabled = true
        llSignupDetails.alpha = 1.0f
        btnSubmit.isClickable = true
        btnSubmit.isFocusable = true
        btnSubmit.isEnabled = true
    }

    private fun clickEvent() {
        ivBack.setOnClickListener {
            finish()
        }
        // Validation runs before the connectivity check, so an empty username shows its own
        // message rather than the no-internet snackbar.
        btnCheckAvailability.setOnClickListener {
            if(checkUserValidation(etUserName.text.toString())){
                if (App.checkInternet(this)) {

                    apiCheckAvailability(etUserName.text.toString())
                } else App.showSnackBar(btnCheckAvailability, getString(R.string.strNoInternet))
            }
        }
        // Submit sends whatever the username field holds at the moment it is pressed, together
        // with the mobile, the email and the device id from App.getDeviceId.
        btnSubmit.setOnClickListener {
            if(checkValidation(etMobileNumber.text.toString(), etEmail.text.toString())){
                if (App.checkInternet(this)) {
                    apiSignUp(etUserName.text.toString(), etMobileNumber.text.toString(), etEmail.text.toString(), App.getDeviceId(this))
                } else App.showSnackBar(btnSubmit, getString(R.string.strNoInternet))
            }
        }
        btnCancel.setOnClickListener {
            finish()
        }
    }


    private fun apiSignUp(strUserName: String, strMobileNo: String, strEmail: String, strDeviceId: String) {
        // Shows the progress dialog only if it is not already visible; each callback path below
        // dismisses it.
        if(customProgressDialog.isShowing == false) customProgressDialog.show()

        // addQueryParameter encodes each value, so a username that contains a space or an
        // ampersand still arrives as a single parameter.
        val httpUrl = HttpUrl.Builder()
                .scheme("https")
                .host("backend.example")
                .addPathSegment("AndroidServlet")
                .addQueryParameter("opr", "newregister")
                .addQueryParameter("username", strUserName)
                .addQueryParameter("mobile", strMobileNo)
                .addQueryParameter("email", strEmail)
                .addQueryParameter("imei", strDeviceId)
                .build()

        App.showLog(strTAG, "URL is $httpUrl")

        val request = Request.Builder()
                .url(httpUrl)
                .build()

        val client = OkHttpClient()
        // enqueue returns at once; OkHttp calls onFailure or onResponse later on one of its own
        // background threads.
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                //Handling failure cases

                customProgressDialog.dismiss()
                App.showSnackBar(btnCancel, getString(R.string.strSomethingWentWrong))
                App.showLog(strTAG, "API Failure ${e.stackTraceToString()}")
            }

            override fun onResponse(call: Call, response: Response) {
                //Handling the success response from server

                // The server replies with plain text, not JSON. The body can be read only once, and
                // only off the UI thread, so it is read (and closed) here and reused for all checks below.
                val strResponse: String? = response.body?.string()
                runOnUiThread {
                    println(response.body)

                    // isSuccessful is true only for HTTP codes 200 through 299; any other code
                    // shows the generic error, whatever the body says.
                    if (response.isSuccessful) {
                        App.showLog(strTAG, "$ isSuccess ${response.isSuccessful}")
                        App.showLog(strTAG, "Response Message : ${response.message}")
                        App.showLog(strTAG, "Response Code : ${response.code}")

                        App.showLog(strTAG, "Response Body : ${strResponse}")

                        customProgressDialog.dismiss()
                        // A null body skips all handling, so the only visible effect is the
                        // dismissed dialog.
                        strResponse?.let {
                            App.showSnackBar(btnCancel, it)
                            // The comparison ignores case, so a reply in any letter case that
                            // otherwise matches the constant still logs the user in.
                            if(it.equals(Constant.apiResDeviceAddedSuccessfully, true)){
                                // Persists the login flag with Hawk before the home screen starts,
                                // so the flag is already set when the next activity opens.
                                Hawk.put(Constant.sharedPref_isLogin, true)
                                startActivity(Intent(this@ActSignup, ActHome::class.java))
                                // finishAffinity finishes this activity and the ones beneath it in
                                // the task, so pressing back from the home screen does not return
                                // here.
                                finishAffinity()
                            }else if(it.equals(Constant.apiResErrSignUpOtherUsername, true)){

                            }
                        }

                    } else {
                        customProgressDialog.dismiss()
                        App.showSnackBar(btnSubmit, getString(R.string.strSomethingWentWrong))
                    }
                }
            }
        })
    }


    /**
     * Sends only the username with the checkavail operation and uses the same dialog, threading
     * and error handling as apiSignUp.
     */
    private fun apiCheckAvailability(strUserName: String) {
        if(customProgressDialog.isShowing == false) customProgressDialog.show()

        val httpUrl = HttpUrl.Builder()
                .scheme("https")
                .host("backend.example")
                .addPathSegment("AndroidServlet")
                .addQueryParameter("opr", "checkavail")
                .addQueryParameter("username", strUserName)
                .build()

        App.showLog(strTAG, "URL is $httpUrl")

        val request = Request.Builder()
                .url(httpUrl)
                .build()

        val client = OkHttpClient()
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                //Handling failure cases

                customProgressDialog.dismiss()
                App.showSnackBar(btnCancel, getString(R.string.strSomethingWentWrong))
                App.showLog(strTAG, "API Failure ${e.stackTraceToString()}")
            }

            override fun onResponse(call: Call, response: Response) {
                //Handling the success response from server

                // Read (and closed) here, off the UI thread, as in apiSignUp.
                val strResponse: String? = response.body?.string()
                runOnUiThread {
                    println(response.body)

                    if (response.isSuccessful) {
                        App.showLog(strTAG, "$ isSuccess ${response.isSuccessful}")
                        App.showLog(strTAG, "Response Code : ${response.code}")

                        App.showLog(strTAG, "Response Body : ${strResponse}")

                        customProgressDialog.dismiss()
                        strResponse?.let {
                            App.showSnackBar(btnCancel, it)

                            // An "already exists" reply locks the form and a "use username" reply
                            // unlocks it; any other successful reply is shown as a snackbar and
                            // leaves the lock state unchanged.
                            if(it.equals(Constant.apiResAlreadyExist, true)){
                                App.showLog(strTAG, "True")
                                setViewDisable()
                            }else if(it.equals(Constant.apiResUseUserName, true)){
                                App.showLog(strTAG, "False")
                                setViewEnable()
                            }
                        }

                    } else {
                        customProgressDialog.dismiss()
                        App.showSnackBar(btnCheckAvailability, getString(R.string.strSomethingWentWrong))
                    }
                }
            }
        })
    }

    /**
     * Checks the fields in order, mobile first and then email; the first failure shows its
     * message, focuses that field and returns false, so only one problem is reported at a time.
     */
    private fun checkValidation(strMobile: String, strEmail: String) : Boolean {
        // The mobile number is checked only for emptiness, so any non-empty text such as "abc"
        // passes.
        if (strMobile.length == 0){
            App.showSnackBar(btnCancel, "Mobile number must be required.")
            etMobileNumber.requestFocus()
            return false
        }
        if (strEmail.length == 0) {
            App.showSnackBar(btnCancel, "Email address must be required.")
            etEmail.requestFocus()
            return false
        }else if(!Patterns.EMAIL_ADDRESS.matcher(strEmail).matches()){
            App.showSnackBar(btnCancel, "Please enter valid email address.")
            etEmail.requestFocus()
            return false
        }
        return true
    }


    /**
     * Rejects only an empty username; a single space has length 1 and passes.
     */
    private fun checkUserValidation(strUsername: String) : Boolean {
        if (strUsername.length == 0) {
            App.showSnackBar(btnCancel, "Username must be required.")
            etUserName.requestFocus()
            return false
        }
        return true
    }
}
