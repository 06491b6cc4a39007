/*
 * Waits one second, then routes by the Hawk login flag: a stored true opens ActHome, while false
 * or a missing key opens ActStarted. Every branch finishes the splash so it is not left on the
 * back stack.
 */
package com.ralrano.trackingapp.Activity

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.ViewGroup

import com.orhanobut.hawk.Hawk
import com.ralrano.trackingapp.R
import com.ralrano.trackingapp.Utils.Constant

class ActSplash : BaseActivity() {
    /**
     * A no-argument Handler binds to the looper of the thread creating it, here the main thread,
     * so the routing runnable runs on the UI thread.
     */
    private val handler = Handler()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ViewGroup.inflate(this, R.layout.act_splash, base_llSubMainContainer)
        base_Toolbar.visibility = View.GONE

        handler.postDelayed(object : Runnable {
            override fun run() {
                if(Hawk.contains(Constant.sharedPref_isLogin)){
                    // The default false is never used here because contains was checked first; a
                    // stored false and a missing key both lead to ActStarted.
                    if(Hawk.get(Constant.sharedPref_isLogin, false) == true){
                        startActivity(Intent(this@ActSplash, ActHome::class.java))
                        finish()
                    }
                    else{
                        startActivity(Intent(this@ActSplash, ActStarted::class.java))
                        finish()
                    }
                }
                else{
                    startActivity(Intent(this@ActSplash, ActStarted::class.java))
                    finish()
                }

            }
        }, 1000L)
    }

    override fun onDestroy() {
        // A splash that is gone opens no next screen.
        handler.removeCallbacksAndMessages(null)
        super.onDestroy()
    }
}
