/*
 * Groups an order with its shop and delivery status for Gson; only deliveryStatus carries @Expose.
 */
package com.tellatec.allmvrdelivery.Models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class Orderdata(

    @SerializedName("orders")
    var orders: Orders,
    @SerializedName("shop")
    var shop: Shop,
    @SerializedName("deliveryStatus")
    @Expose
    var deliveryStatus: String

)
