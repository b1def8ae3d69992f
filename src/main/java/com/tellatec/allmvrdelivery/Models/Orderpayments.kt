/*
 * Carries packed orders with a status, count and amount, each read from JSON as sent, not
 * computed.
 */
package com.tellatec.allmvrdelivery.Models

import com.google.gson.annotations.SerializedName

data class Orderpayments(
    @SerializedName("orderDetails")
    val orderDetails: List<PackedOrders>,
    @SerializedName("status") val status: String,
    @SerializedName("count") val count: Int,
    @SerializedName("amount") val amount: Double
)
