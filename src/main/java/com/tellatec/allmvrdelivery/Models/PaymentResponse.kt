/*
 * Carries a payment result that Gson parses from JSON and that Android passes between components
 * as a Parcelable. writeToParcel writes the six fields, the Parcel constructor reads them back in
 * the same order, and CREATOR is what the framework calls to rebuild instances.
 */
package com.tellatec.allmvrdelivery.Models

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName
import java.util.Date

data class PaymentResponse(
    @SerializedName(value = "paymentId") val paymentId: String?,
    @SerializedName(value = "amount") val amount: Double,
    @SerializedName(value = "status") val status: String?,
    @SerializedName(value = "method") val paymentMethod: String?,
    @SerializedName(value = "orderId") val orderId: String?,
    @SerializedName(value = "createAt") val createAt: Date?
) : Parcelable {
    /**
     * Reads must follow writeToParcel's order exactly: string, double, three strings, then the
     * Date. Any mismatch shifts every later value.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readDouble(),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.readSerializable() as Date?
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(paymentId)
        parcel.writeDouble(amount)
        parcel.writeString(status)
        parcel.writeString(paymentMethod)
        parcel.writeString(orderId)
        // The Date goes in as a Serializable, which accepts null, so a missing createAt reads back
        // as null.
        parcel.writeSerializable(createAt)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PaymentResponse> {
        override fun createFromParcel(parcel: Parcel): PaymentResponse {
            return PaymentResponse(parcel)
        }

        /**
         * Returns an array of nulls of the requested size for the framework to fill.
         */
        override fun newArray(size: Int): Array<PaymentResponse?> {
            return arrayOfNulls(size)
        }
    }
}
