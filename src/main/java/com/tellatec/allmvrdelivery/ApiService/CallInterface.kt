/*
 * Declares one form-encoded POST to the telephony service's connect endpoint. The account fills
 * the {account} path segment, and From, To and CallerId go as form fields.
 */
package com.tellatec.allmvrdelivery.ApiService

import com.tellatec.allmvrdelivery.Models.Callresponse
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST
import retrofit2.http.Path

/**
 * Connects the rider's phone to another party's through the telephony service.
 */
interface CallInterface {
    @FormUrlEncoded
    @POST("v1/Accounts/{account}/Calls/connect.json")
    fun connectToCall(
        @Path("account") account: String,
        @Field("From") from: String,
        @Field("To") to: String,
        @Field("CallerId") callerId: String
    ): Call<Callresponse>
}
