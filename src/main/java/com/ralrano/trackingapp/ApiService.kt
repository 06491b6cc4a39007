/*
 * Declares the Retrofit call that sends one location fix as query parameters on a GET to
 * AndroidServlet and returns the raw body.
 */
package com.ralrano.trackingapp

import com.ralrano.trackingapp.Utils.Constant
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * Query keys come from Constant. Each value is a String, so callers convert numbers themselves,
 * and Retrofit URL-encodes them.
 */
interface ApiService {

    // Sends one tracked point to Constant.apiBaseUrl; the server answers in plain text.
    @GET("AndroidServlet")
    fun sendLocation(
        @Query(Constant.apiPARM_LAT) lat: String,
        @Query(Constant.apiPARM_LANG) long: String,
        @Query(Constant.apiPARM_SPEED) speed: String,
        @Query(Constant.apiPARM_IMEI) imei: String,
        @Query(Constant.apiPARM_ALT) alt: String,
        @Query(Constant.apiPARM_DIR) dir: String,
        @Query(Constant.apiPARM_DATE) date: String,
        @Query(Constant.apiPARM_ACC) acc: String,
    ): Call<ResponseBody>
}
