/*
 * Receives the reply to a call request: a response only logs the Call object, and a failure is
 * dropped without any action.
 */
package com.tellatec.allmvrdelivery.Activity

import android.util.Log
import com.tellatec.allmvrdelivery.Models.Callresponse
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MakeCallCallback() : Callback<Callresponse> {
    override fun onFailure(call: Call<Callresponse>, t: Throwable) {
    }

    override fun onResponse(call: Call<Callresponse>, response: Response<Callresponse>) {
        Log.i("Main:",call.toString())
    }
}
