/*
 * Handles the server's reply to the pick request, using views, the API client and the progress
 * dialog held by the listener's activity. The spinner is hidden and pick_order re-enabled before
 * any check, so this happens for error statuses too. An HTTP error goes to onFailure, which only
 * logs and dismisses the progress dialog. A body of "return" turns the screen into the return
 * flow. Any other successful body hides the button, updates the user's work status and closes the
 * activity once that call answers.
 */
package com.tellatec.allmvrdelivery.Activity

import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.tellatec.allmvrdelivery.R
import com.tellatec.allmvrdelivery.Utils
import com.google.android.material.snackbar.Snackbar
import com.wang.avi.AVLoadingIndicatorView
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

internal class PickResultCallback(private val listener: ActionClickListener):Callback<String> {
    override fun onFailure(call: Call<String>, t: Throwable) {
        Log.d("PICKED","Failed "+t.message)

        Log.d("OTP==>", "delivery Status: "+t.message)

        listener.activity.progress!!.dismiss()
    }

    override fun onResponse(call: Call<String>, response: Response<String>) {
        listener.activity.findViewById<AVLoadingIndicatorView>(R.id.avi).visibility = View.GONE

        listener.activity.findViewById<TextView>(R.id.pick_order).isEnabled = true

        Log.d("PICKED","Success "+response.body())

        Log.d("OTP==>", "delivery Status: "+response)

        // An HTTP error status is a failed pick, not a completed one.
        if (!response.isSuccessful) return onFailure(call, HttpException(response))
        // Only the body "return" switches to the return flow. Any other body takes the else branch.
        if (response.body() == ("return")) {
            listener.activity.findViewById<ConstraintLayout>(R.id.customer_info).visibility =
                View.VISIBLE
            // The relabelled button now stands for confirming the return, so the next tap on it
            // belongs to the return step.
            listener.activity.findViewById<TextView>(R.id.pick_order).text = "confirm to Return"

            listener.activity.findViewById<TextView>(R.id.pick_order).setBackgroundColor(listener.activity.resources.getColor(R.color.green))
        } else {

            // Hiding the button stops a second pick from being sent while the work status update
            // runs.
            listener.activity.findViewById<TextView>(R.id.pick_order).visibility = View.GONE

            // The id comes from the user profile that Utils builds from the activity. If this call
            // fails, a Snackbar shows the message and the activity stays open.
            listener.activity.apiCall!!.updateWorkstatus(Utils(listener.activity).userProfile.id)
                ?.enqueue(object :
                    Callback<String> {
                    override fun onFailure(call: Call<String>, t: Throwable) {
                        Log.d("Main", t.message)

                        listener.activity.progress!!.dismiss()
                        Snackbar.make(
                            listener.activity.findViewById(android.R.id.content),
                            t.message.toString(),
                            Snackbar.LENGTH_LONG
                        ).show()
                    }

                    override fun onResponse(call: Call<String>, response: Response<String>) {

                        listener.activity.findViewById<AVLoadingIndicatorView>(R.id.avi).visibility =
                            View.GONE

                        Log.d("Main", response.body())

                        listener.activity.progress!!.dismiss()

                        // The activity closes only after the work status reply, so the pick is
                        // final before the screen goes away.
                        listener.activity.finish()

                    }
                })
        }
    }
}
