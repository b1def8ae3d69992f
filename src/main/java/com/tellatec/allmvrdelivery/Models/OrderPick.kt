/*
 * Holds one order's pickup record as read from or written to JSON with Gson, linking the order to
 * its delivery boy, shop, payment and shipping, along with location, estimates and earned amount.
 */
package com.tellatec.allmvrdelivery.Models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class OrderPick(
    @Expose
    @SerializedName("orderId")  var orderId: Long,
    @Expose
    @SerializedName("deliveryBoyId") var deliveryBoyId: Long,
    @Expose
    @SerializedName("shopId") var shopId: Long,
    @Expose
    @SerializedName("paymentId") var paymentId: String,
    @Expose
    @SerializedName("paymentMode") var paymentMode: String,
    @Expose
    @SerializedName("shippingId") var shippingId: Long,
    @Expose
    @SerializedName("amount") var amount: Double,
    @Expose
    @SerializedName("status") var status: String,
    @Expose
    @SerializedName("orderStatus") var orderStatus: String,
    @Expose
    @SerializedName("workStatus") var workStatus: Boolean,
    @Expose
    @SerializedName("latitude") var lat: Double,
    @Expose
    @SerializedName("longitude") var lng: Double,
    @Expose
    @SerializedName("estTime") var estTime: Double,
    @Expose
    @SerializedName("orderEstDistance") var orderEstDistance: Double,
    @Expose
    @SerializedName("deliveryboyEarnedAmount") var deliveryboyEarnedAmount: Double
)
