/*
 * Handles the Retrofit reply to the deliver-confirmation request, working on views and the
 * progress dialog owned by the listener's activity. A successful reply hides the loading
 * indicators and switches the screen to the confirm step: customer info and the confirm check
 * layout appear, and the pick_order button is relabelled, greyed out and disabled. A failed call
 * or an HTTP error status hides the same indicators and shows the error text in a Snackbar.
 */
package com.tellatec.allmvrdelivery.Activity

import android.graphics.Color
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.tellatec.allmvrdelivery.R
import com.google.android.material.snackbar.Snackbar
import com.wang.avi.AVLoadingIndicatorView
import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response

internal class ConfirmDeliverCallback(private val listener: ActionClickListener) :Callback<String>{
    /**
     * Retrofit calls this for any HTTP reply; an error code is handled as a failure, so the UI moves
     * to the confirm step only when the server accepted the pickup.
     */
    override fun onResponse(call: Call<String>, response: Response<String>) {
        if (!response.isSuccessful) return onFailure(call, HttpException(response))
        // progress is asserted non-null, so the activity must have created its progress dialog
        // before this request was sent, or this line throws.
        listener.activity.progress!!.dismiss()

        listener.activity.findViewById<AVLoadingIndicatorView>(R.id.avi).visibility = View.GONE

        Log.d("Main ",response.toString())

        listener.activity.findViewById<ConstraintLayout>(R.id.customer_info).visibility = View.VISIBLE
        listener.activity.findViewById<TextView>(R.id.pick_order).text = "confirm to deliver"
        listener.activity.findViewById<ConstraintLayout>(R.id.conform_check_layout).visibility = View.VISIBLE

        // Disabling the button and dropping its alpha to 0.5 makes it look inactive, so the
        // confirm request cannot be sent again from this button.
        listener.activity.findViewById<TextView>(R.id.pick_order).isEnabled = false
        listener.activity.findViewById<TextView>(R.id.pick_order).alpha = 0.5f
        listener.activity.findViewById<TextView>(R.id.pick_order).setBackgroundColor(Color.parseColor("#43A047"))
    }

    override fun onFailure(call: Call<String>, t: Throwable) {
        Log.d("Main ",t.message)

        listener.activity.progress!!.dismiss()
        listener.activity.findViewById<AVLoadingIndicatorView>(R.id.avi).visibility = View.GONE
        // toString() on a null message gives the text "null", so the Snackbar always has something
        // to show.
        Snackbar.make(listener.activity.findViewById(android.R.id.content),t.message.toString(),Snackbar.LENGTH_LONG).show()
    }
}
