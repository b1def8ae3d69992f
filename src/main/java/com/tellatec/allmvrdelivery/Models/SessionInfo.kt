package com.tellatec.allmvrdelivery.Models

import com.google.gson.annotations.SerializedName

/**
 * One device session of a rider, sent when logging in and again when logging out.
 */
class SessionInfo {
    @SerializedName("imeiNumber")
    var imeiNumber: String? = null
    @SerializedName("userId")
    var userId: String? = null
    @SerializedName("userType")
    var userType: String? = null
}
