/*
 * Gson model of a shop, holding its name, type, contact details and a postal address split into
 * flat number, street, area, city, district, state and pincode.
 */
package com.tellatec.allmvrdelivery.Models

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class Shop(
    @Expose
    @SerializedName("id")
    var id: Long,
    @Expose
    @SerializedName("shopName")
    var shopName: String,
    @Expose
    @SerializedName("shopType")
    var shopType: String,
    @Expose
    @SerializedName("phoneNumber")
    var phoneNumber: String,
    @Expose
    @SerializedName("emailId")
    var emailId: String,
    @Expose
    @SerializedName("street")
    var street: String,
    @Expose
    @SerializedName("flatNo")
    var flatNo: String,
    @Expose
    @SerializedName("city")
    var city: String,
    @Expose
    @SerializedName("district")
    var district: String,
    @Expose
    @SerializedName("state")
    var state: String,
    @Expose
    @SerializedName("pincode")
    var pincode: String,
    @Expose
    @SerializedName("latitude")
    var latitude: String,
    @Expose
    @SerializedName("longitude")
    var longitude: String,
    @Expose
    @SerializedName("area")
    var area: String
)
