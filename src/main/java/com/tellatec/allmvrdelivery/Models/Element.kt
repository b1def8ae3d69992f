/*
 * Bundles one distance, one duration and a status parsed from JSON, each left null when its key is
 * absent.
 */
package com.tellatec.allmvrdelivery.Models

import com.google.gson.annotations.SerializedName

data class Element(
    @SerializedName("distance") var mDistance: Distance? = null,
    @SerializedName("duration") val mDuration: Duration? = null,
    @SerializedName("status") val mStatus: String? = null
)
