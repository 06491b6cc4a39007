/*
 * Receives show or hide requests for the location dialog, and the default implementation does
 * nothing.
 */
package com.ralrano.trackingapp.Utils

interface OnGPSChangeSettings {
    fun onShowDialog(isShow:Boolean){}
}
