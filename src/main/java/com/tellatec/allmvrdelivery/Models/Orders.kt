/*
 * Holds one order read from JSON by Gson. Each property takes the JSON key named in its
 * SerializedName annotation. The nested item list and the shipping address are mapped into
 * OrderItem and ShippingAddress objects, and orderItems stays null when the key is absent.
 */
package com.tellatec.allmvrdelivery.Models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class Orders(
    @SerializedName("id")
    var id: Long,
    @SerializedName("orderId")
    var orderId: String,
    @SerializedName("amount")
    var amount: Double,
    @SerializedName("currency")
    var currency: String,
    @SerializedName("status")
    @Expose
    var status: String,
    @SerializedName("createdAt")
    @Expose
    var createdAt: String,
    @SerializedName("attempts")
    @Expose
    var attempts: Int,
    @SerializedName("receipt")
    @Expose
    var receipt: String,
    @SerializedName("shippingCost")
    @Expose
    var shippingCost: Double,
    @SerializedName("totalAmount")
    @Expose
    var totalAmount: Double,
    @SerializedName("customerId")
    @Expose
    var customerId: Int,
    @SerializedName("reason")
    @Expose
    var reason: Any,
    @SerializedName("orderStatus")
    @Expose
    var orderStatus: String,
    @SerializedName("saveCost")
    @Expose
    var saveCost: Double,
    @SerializedName("couponPrice")
    @Expose
    var couponPrice: Double,
    @SerializedName("paymentId")
    @Expose
    var paymentId: String,
    @SerializedName("paymentMode")
    @Expose
    var paymentMode: String,
    @SerializedName("orderItems")
    @Expose
    var orderItems: List<OrderItem>? = null,
    @SerializedName("shippingAddress")
    @Expose
    var shippingAddress: ShippingAddress,
    @SerializedName("couponCode")
    @Expose
    var couponCode: String
)
