/*
 * Shows a full-screen, non-cancelable spinner dialog. The constructor does all the setup, and
 * pressing back closes both the dialog and the hosting activity.
 */
package com.ralrano.trackingapp.Utils

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.LightingColorFilter
import android.view.KeyEvent
import android.view.ViewGroup
import android.view.Window
import android.widget.LinearLayout
import android.widget.ProgressBar
import com.ralrano.trackingapp.R

class CustomProgressDialog(context: Context) : Dialog(context) {

    internal lateinit var mProgressBar: ProgressBar
    internal lateinit var llMainBg: LinearLayout

    init {
        window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        window!!.setBackgroundDrawableResource(R.drawable.prograss_bg)
        // requestWindowFeature must come before setContentView, which throws otherwise.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.progressbar)
        llMainBg = findViewById(R.id.llMainBg)
        setCancelable(false)
        mProgressBar = findViewById(R.id.progressBar)
        // With a multiply of 0, the filter replaces every pixel's RGB with the added colour,
        // tinting the whole spinner one colour.
        mProgressBar.indeterminateDrawable.setColorFilter(
            LightingColorFilter(
                0,
                0xFF457DF6.toInt()
            )
        )

        // Returning true consumes every key. The Activity cast throws if the dialog was built with
        // another kind of Context.
        this.setOnKeyListener { dialog, keyCode, event ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                this@CustomProgressDialog.dismiss()
                (context as Activity).finish()
            }
            true
        }
    }

    fun setMessage(message: String) {

    }
}
