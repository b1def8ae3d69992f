package com.tellatec.allmvrdelivery.Models

import com.google.gson.annotations.SerializedName

/**
 * One order row in the order lists. message tells the kind of list the server answered: "Available"
 * and "Selected" rows are orders, "Above 3000" and others carry only the message.
 */
data class PackedOrders(
    @SerializedName("orderId") val orderId: Long,
    @SerializedName("ordersId") val ordersId: String?,
    @SerializedName("time") val time: String?,
    @SerializedName("totalItems") val totalItems: Int?,
    @SerializedName("amount") val amount: Double?,
    @SerializedName("preparationTime") val preparationTime: Int?,
    @SerializedName("status") val status: Boolean?,
    @SerializedName("cancelStatus") val cancelStatus: Boolean?,
    @SerializedName("message") val message: String?
)
