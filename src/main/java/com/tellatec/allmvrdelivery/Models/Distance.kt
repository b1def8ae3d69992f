package com.tellatec.allmvrdelivery.Models

import com.google.gson.annotations.SerializedName

/**
 * value is in metres; text is the same distance for display.
 */
data class Distance(
    @SerializedName("text") val text: String? = null,
    @SerializedName("value") val value: Long = 0
)
