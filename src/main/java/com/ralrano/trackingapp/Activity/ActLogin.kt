/*
 * Takes a username and password, checks that both are filled in and that the device is online,
 * then sends them with the device id to a login endpoint over OkHttp. The request runs
 * asynchronously. Its callback reads the plain-text body on the network thread and then switches
 * to the UI thread to close the progress dialog and show the reply. Only a body equal to
 * Constant.apiResDeviceAddedSuccessfully, ignoring case, stores the Hawk login flag and opens the
 * home screen. Views are bound in initialize before clickEvent attaches listeners that use them.
 */
package com.ralrano.trackingapp.Activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView

import com.orhanobut.hawk.Hawk
import com.ralrano.trackingapp.R
import com.ralrano.trackingapp.Utils.App
import com.ralrano.trackingapp.Utils.Constant

import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

import java.io.IOException

class ActLogin : BaseActivity() {
    val strTAG = "actLogin"
    lateinit var etUserName : AppCompatEditText
    lateinit var etPassword : AppCompatEditText
    lateinit var btnLogin : AppCompatButton
    lateinit var btnCancel : AppCompatButton
    lateinit var ivBack : AppCompatImageView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ViewGroup.inflate(this, R.layout.act_login, base_llSubMainContainer)
        // The shared toolbar is hidden, so this screen closes through its own login_ivBack image
        // instead.
        base_Toolbar.visibility = View.GONE
        // Order matters: the listeners read lateinit views, and reading one before initialize
        // binds it throws UninitializedPropertyAccessException.
        initialize()
        clickEvent()
    }

    private fun initialize() {
        etUserName = findViewById(R.id.login_etUsername)
        etPassword = findViewById(R.id.login_etPassword)
        btnLogin = findViewById(R.id.login_btnLogin)
        btnCancel = findViewById(R.id.login_btnCancel)
        ivBack = findViewById(R.id.login_ivBack)
    }

    private fun clickEvent() {
        btnLogin.setOnClickListener(object  : View.OnClickListener{
            override fun onClick(v: View?) {
                // Validation runs before the connectivity check. Fields are not trimmed, so a
                // username of only spaces passes.
                if(checkValidation(etUserName.text.toString(), etPassword.text.toString())){
                    if(App.checkInternet(this@ActLogin)){
                        apiLogin(etUserName.text.toString(), etPassword.text.toString(), App.getDeviceId(this@ActLogin))
                    }
                    else{
                        App.showSnackBar(btnLogin, getString(R.string.strNoInternet))
                    }
                }
            }
        })

        btnCancel.setOnClickListener(object  : View.OnClickListener{
            override fun onClick(v: View?) {
               this@ActLogin.finish()
            }
        })

        ivBack.setOnClickListener(object  : View.OnClickListener{
            override fun onClick(v: View?) {
                this@ActLogin.finish()
            }
        })
    }

    private fun apiLogin(strUsername: String, strPass: String, strDeviceId: String) {
        // Shown only if not already visible, so a second tap while a request is pending does not
        // show it again.
        if(!customProgressDialog.isShowing){
            customProgressDialog.show()
        }
        // addQueryParameter percent-encodes each value, so a username such as "a b&c" is sent as
        // "a%20b%26c" and cannot split into extra parameters.
        val httpUrl = HttpUrl.Builder()
            .scheme("https")
            .host("device-portal.example")
            .addPathSegment("AndroidServlet")
            .addQueryParameter("opr", "alreadyreg")
            .addQueryParameter("username", strUsername)
            .addQueryParameter("password", strPass)
            .addQueryParameter("imei", strDeviceId)
            .build()
        // The password is masked so it never reaches the log
        App.showLog(strTAG, "URL is ${httpUrl.newBuilder().setQueryParameter("password", "***").build()}")
        val request = Request.Builder()
            .url(httpUrl)
            .build()
        // enqueue returns at once, and both callbacks below run on an OkHttp background thread
        // rather than the UI thread.
        val client = OkHttpClient()
        client.newCall(request).enqueue(object : Callback {
            // Reached for connection errors and timeouts only; HTTP error codes arrive in
            // onResponse instead.
            override fun onFailure(call: Call, e: IOException) {
                customProgressDialog.dismiss()
                App.showSnackBar(btnCancel, getString(R.string.strSomethingWentWrong))
                e.printStackTrace()
                App.showLog(strTAG, "API Failure ${e.message}")
            }

            override fun onResponse(call: Call, response: Response) {
                // Read (and closed) on OkHttp's thread: the UI thread may not do network I/O.
                val result: String? = response.body?.string()
                runOnUiThread(object: Runnable{
                    override fun run() {
                        println(response.body)
                        // isSuccessful means a code from 200 to 299. Any other code shows the
                        // generic error whatever the body says.
                        if (response.isSuccessful) {
                            App.showLog(strTAG, "$ isSuccess ${response.isSuccessful}")
                            App.showLog(strTAG, "Response Message : ${response.message}")
                            App.showLog(strTAG, "Response Code : ${response.code}")
                            App.showLog(strTAG, "Response Body : $result")
                            customProgressDialog.dismiss()

                            if(result != null){
                                // The raw reply is shown to the user whether or not it signals
                                // success.
                                App.showSnackBar(btnCancel, result)
                                // Any other text, including an empty body, leaves the user on this
                                // screen with the reply shown.
                                if(result.equals(Constant.apiResDeviceAddedSuccessfully, true)){
                                    Hawk.put(Constant.sharedPref_isLogin, true)
                                    startActivity(Intent(this@ActLogin, ActHome::class.java))
                                    // Closes this screen and the ones below it in the task, such
                                    // as ActStarted, so Back from home does not return to login.
                                    this@ActLogin.finishAffinity()
                                }
                            }
                        }
                        else{
                            customProgressDialog.dismiss()
                            App.showSnackBar(btnCancel, getString(R.string.strSomethingWentWrong))
                        }
                    }
                })
            }
        })
    }

    /**
     * The username is checked first, so if both fields are empty only the username message
     * appears. Any pair of non-empty strings returns true.
     */
    private fun checkValidation(strUsername : String, strPassword: String): Boolean {
        if(strUsername.length == 0) {
            App.showSnackBar(btnCancel, "Username must be required.")
            return false
        }
        else if(strPassword.length == 0) {
            App.showSnackBar(btnCancel, "Password must be required.")
            return false
        }
        return true
    }
}
