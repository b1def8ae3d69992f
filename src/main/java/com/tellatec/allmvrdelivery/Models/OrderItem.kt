/*
 * Describes one product line in an order: product, quantity, shop, comment and several price and
 * GST figures, every field mutable and required by the constructor.
 */
package com.tellatec.allmvrdelivery.Models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class OrderItem (
    @Expose
    @SerializedName("id") var id: Long,
    @Expose
    @SerializedName("productId") var productId: Long,
    @Expose
    @SerializedName("productName") var productName: String,
    @Expose
    @SerializedName("productImagePath") var productImagePath: String,
    @Expose
    @SerializedName("productQuantity") var productQuantity: Int,
    @Expose
    @SerializedName("amount") var amount: Double,
    @Expose
    @SerializedName("shopId") var shopId: Long,
    @Expose
    @SerializedName("comment") var comment: String,
    @Expose
    @SerializedName("initialPrice") var initialPrice: Double,
    @Expose
    @SerializedName("offerPrice") var offerPrice: Double,
    @Expose
    @SerializedName("gst") var gst: Double,
    @Expose
    @SerializedName("withOutGst") var withOutGst: Double,
    @Expose
    @SerializedName("gstAmount") var gstAmount: Double,
    @Expose
    @SerializedName("totalInitialPrice") var totalInitialPrice: Double
)
