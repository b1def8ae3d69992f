/*
 * Gson model of a payment response: the JSON key orderDetails fills ordersdata, with the status
 * string and the amount as a Double.
 */
package com.tellatec.allmvrdelivery.Models

import com.google.gson.annotations.SerializedName

data class Payorders(@SerializedName("orderDetails")
                     val ordersdata: List<PackedOrders>,
                     @SerializedName("status")
                     val status: String,
                     @SerializedName("amount")
                     val amount: Double
)
