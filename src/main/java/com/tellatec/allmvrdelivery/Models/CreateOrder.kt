/*
 * Order payload for Gson, holding the total amount, the delivery person id and a list of OrderIds,
 * each under its @SerializedName key.
 */
package com.tellatec.allmvrdelivery.Models

import com.google.gson.annotations.SerializedName

data class CreateOrder(
    @SerializedName("amount")
    val amount: Double,
    @SerializedName("deliveryBoyId")
    val deliveryboyId: Long,
    @SerializedName("orderPayDetails")
    val orderPyadetails: List<OrderIds>
    )
