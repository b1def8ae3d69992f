/*
 * Wraps a single order identifier read from or written to the orderId JSON key.
 */
package com.tellatec.allmvrdelivery.Models

import com.google.gson.annotations.SerializedName

data class OrderIds (
    @SerializedName("orderId") val orderId: Long
)
