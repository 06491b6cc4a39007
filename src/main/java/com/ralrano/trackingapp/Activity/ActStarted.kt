/*
 * Landing screen for users who are not logged in, with buttons that open the login or sign-up
 * screen or close this one. It is not finished when opening another screen, so Back returns here
 * unless that screen clears the task.
 */
package com.ralrano.trackingapp.Activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatButton

import com.ralrano.trackingapp.R

class ActStarted : BaseActivity() {
    lateinit var btnLogin : AppCompatButton
    lateinit var btnSignUp : AppCompatButton
    lateinit var btnExit : AppCompatButton

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ViewGroup.inflate(this, R.layout.act_started, base_llSubMainContainer)
        // initialize must run first because clickEvent attaches listeners to the buttons it binds.
        initialize()
        clickEvent()
    }

    private fun clickEvent() {
        btnLogin.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                startActivity(Intent(this@ActStarted, ActLogin::class.java))
            }
        })

        btnSignUp.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                startActivity(Intent(this@ActStarted, ActSignup::class.java))
            }
        })

        btnExit.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Finishes only this screen; if it is the last one in the task, the user is
                // returned to the launcher.
                finish()
            }
        })
    }

    private fun initialize() {
        // Relies on BaseActivity.onCreate having already bound base_Toolbar before this runs.
        base_Toolbar.visibility = View.GONE
        btnLogin = findViewById(R.id.started_btnLogin)
        btnSignUp = findViewById(R.id.started_btnSignUp)
        btnExit = findViewById(R.id.started_btnExit)
    }
}
