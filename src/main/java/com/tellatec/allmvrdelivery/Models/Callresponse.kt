/*
 * Wraps a single Call that Gson reads from the JSON key "Call".
 */
package com.tellatec.allmvrdelivery.Models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class Callresponse(
    @Expose
    @SerializedName("Call")
    val call: Call
)
