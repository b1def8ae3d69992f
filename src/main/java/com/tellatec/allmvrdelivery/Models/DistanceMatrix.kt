/*
 * Holds a parsed distance-matrix JSON response; Gson fills each field from its snake_case key, and
 * any absent key stays null.
 */
package com.tellatec.allmvrdelivery.Models

import com.google.gson.annotations.SerializedName

data class DistanceMatrix(
    @SerializedName("destination_addresses") val mDestinationAddresses: List<String>? = null,
    @SerializedName("origin_addresses") val mOriginAddresses: List<String>? = null,
    @SerializedName("rows") val mRows: List<Row>? = null,
    @SerializedName("status") val mStatus: String? = null
)
