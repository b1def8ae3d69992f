/*
 * Holds one call record decoded from JSON by Gson. Each property is bound to a capitalized JSON
 * key through @SerializedName, so the Kotlin property names can differ from the key names in the
 * JSON.
 */
package com.tellatec.allmvrdelivery.Models

import com.google.gson.annotations.SerializedName

/**
 * Properties typed Any take whatever JSON value arrives. With Gson, a number comes back as a
 * Double, an object as a map, and a JSON null as null.
 */
data class Call(
    @SerializedName("Sid")
    val sid: String,
    @SerializedName("ParentCallSid")
    val parentCallSid: Any,
    @SerializedName("DateCreated")
    var dateCreated: String,
    @SerializedName("DateUpdated")
    var dateUpdated: String,
    @SerializedName("AccountSid")
    var accountSid: String,
    @SerializedName("To")
    var to: String,
    @SerializedName("From")
    var from: String,
    @SerializedName("PhoneNumberSid")
    var phoneNumberSid: String,
    @SerializedName("Status")
    var status: String,
    @SerializedName("StartTime")
    var startTime: String,
    @SerializedName("EndTime")
    var endTime: String,
    @SerializedName("Duration")
    var duration: Any,
    @SerializedName("Price")
    var price: Any,
    @SerializedName("Direction")
    var direction: String,
    @SerializedName("AnsweredBy")
    var answeredBy: Any,
    @SerializedName("ForwardedFrom")
    var forwardedFrom: Any,
    @SerializedName("CallerName")
    var callerName: Any,
    @SerializedName("RecordingUrl")
    var recordingUrl: Any,
    @SerializedName("Uri")
    var uri: String
)
