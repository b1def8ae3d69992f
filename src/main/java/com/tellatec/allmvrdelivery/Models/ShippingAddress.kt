/*
 * Gson model of a delivery shipping address, holding the recipient name, phone number, landmark,
 * address text and type, with latitude and longitude as numbers.
 */
package com.tellatec.allmvrdelivery.Models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class ShippingAddress(
    @Expose
    @SerializedName("id")
    var id: Long,
    @Expose
    @SerializedName("landMark")
    var landMark: String,
    @Expose
    @SerializedName("address")
    var address: String,
    @Expose
    @SerializedName("phoneNumber")
    var phoneNumber: String,
    @Expose
    @SerializedName("type")
    var type: String,
    @Expose
    @SerializedName("name")
    var name: String,
    @Expose
    @SerializedName("latitude")
    var latitude: Double,
    @Expose
    @SerializedName("longitude")
    var longitude: Double
)
