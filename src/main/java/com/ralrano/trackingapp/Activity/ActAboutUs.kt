/*
 * Shows the about screen by inflating its layout into the base activity's container and turning on
 * the shared toolbar with its back icon and title.
 */
package com.ralrano.trackingapp.Activity

import android.os.Bundle
import android.view.View
import android.view.ViewGroup

import com.ralrano.trackingapp.R

class ActAboutUs : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must follow super.onCreate, which creates this container.
        ViewGroup.inflate(this, R.layout.act_about_us, base_llSubMainContainer)
        setupUI()

    }

    private fun setupUI() {
        base_Toolbar.visibility = View.VISIBLE
        base_tvTitle.visibility = View.VISIBLE
        base_ivBack.visibility = View.VISIBLE
        base_tvTitle.text = getString(R.string.strAbout_us)
    }
}
