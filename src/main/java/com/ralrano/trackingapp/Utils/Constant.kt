/*
 * Groups fixed strings in a companion object: keys for stored values, request field names and the
 * text of server messages, all read statically as Constant.name.
 */
package com.ralrano.trackingapp.Utils

class Constant {

    companion object {
        /**
         * Same string as sharedPref_LOCATIONDETAILS, so both names address one stored entry.
         */
        const val LOCATIONMSG = "locationmsg"
        const val apiBaseUrl = "gps-service.example"

        /**
         * These three are var rather than const, so any code can reassign them and change the key
         * used from then on.
         */
        var sharedPref_isLogin = "isLogin"
        var sharedPref_SECONDS = "seconds"
        var sharedPref_DEVICE_ID = "device_id"
        const val sharedPref_IsPasswordProtected = "isPasswordProtected"
        const val sharedPref_IsDebug = "debug"
        /**
         * const values are copied into calling code at compile time, so changing one requires
         * rebuilding every user of it.
         */
        const val sharedPref_LATITUDE = "latitude"
        const val sharedPref_LONGITUDE = "longitude"
        const val sharedPref_LOCATIONDETAILS = "locationmsg"
        const val sharedPref_IsTrackByOnlyGPS = "trackByOnlyGPS"


        const val apiPARM_USERNAME = "username"
        const val apiPARM_PASSWORD = "password"
        const val apiPARM_EMAIL = "email"
        const val apiPARM_MOBILE = "mobile"
        const val apiPARM_LANG = "lang"
        const val apiPARM_LAT = "lat"
        const val apiPARM_IMEI = "imei"
        const val apiPARM_SPEED = "speed"
        const val apiPARM_ALT = "alt"
        const val apiPARM_DIR = "dir"
        const val apiPARM_ACC = "acc"
        const val apiPARM_DATE = "date"

        /**
         * These are exact message texts, and any equality check against them is case- and
         * punctuation-sensitive.
         */
        const val apiUsernameNotAvailable = "Entered User Name Not Available..Kindly Register Again as a New Register"
        const val apiResErrSignUpOtherUsername = "Entered Username Already exist. Kindly Enter Other Username. OR Use Check Availability."
        const val apiResImeiAlreadyExist = "Imei Already Exist! Kindly use Already Registration Menu."
        const val apiResWrongPassword = "Wrong Password"
        const val apiResDeviceAddedSuccessfully = "Device added Successfully"
        const val apiResDeviceAddedWithGroup = "Device Added with Group."

        const val apiResUseUserName = "You can use Entered UserName"
        const val apiResAlreadyExist = "Use Other UserName. Already Exist"
    }
}
