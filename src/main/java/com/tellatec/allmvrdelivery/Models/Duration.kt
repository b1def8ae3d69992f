/*
 * Pairs a duration's display text with its numeric value, both nullable.
 */
package com.tellatec.allmvrdelivery.Models

import com.google.gson.annotations.SerializedName

data class Duration(
    @SerializedName("text") var mText: String? = null,
    @SerializedName("value") val mValue: Long? = null
)
