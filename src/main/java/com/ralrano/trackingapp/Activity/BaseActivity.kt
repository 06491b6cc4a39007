/*
 * Gives every screen a common frame: it sets the base layout with a toolbar and an empty
 * container, binds those views and a progress dialog, and makes the back icon finish the screen.
 * Subclasses call super.onCreate first, then inflate their own layout into base_llSubMainContainer
 * and set toolbar visibility.
 */
package com.ralrano.trackingapp.Activity

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar

import com.orhanobut.hawk.Hawk
import com.ralrano.trackingapp.R
import com.ralrano.trackingapp.Utils.CustomProgressDialog

open class BaseActivity : AppCompatActivity() {

    lateinit var base_Toolbar : Toolbar
    lateinit var base_ivBack : AppCompatImageView
    lateinit var base_llSubMainContainer : LinearLayout
    lateinit var base_tvTitle : AppCompatTextView
    lateinit var customProgressDialog : CustomProgressDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.act_base)
        baseInitialize()
        baseClickEvent()
    }

    private fun baseInitialize() {
        // Runs as each screen is created, before any subclass reads or writes the login flag
        // through Hawk.
        Hawk.init(this).build()
        customProgressDialog = CustomProgressDialog(this)
        base_Toolbar = findViewById(R.id.base_toolbar)
        base_ivBack = findViewById(R.id.base_icBack)
        base_tvTitle = findViewById(R.id.base_tvTitle)
        base_llSubMainContainer = findViewById(R.id.base_llSubMainContainer)
    }

    private fun baseClickEvent() {
        base_ivBack.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                this@BaseActivity.finish()
            }
        })
    }
}
