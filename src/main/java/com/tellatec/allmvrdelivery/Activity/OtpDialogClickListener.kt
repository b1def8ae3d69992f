/*
 * Runs a chain of three server calls when the OTP bottom sheet's button is tapped. The entered OTP
 * is first verified for the order with the status "returned". Then the order's pickup status is
 * set to "returned", and then the user's work status is updated, after which the activity closes.
 * Each step starts only from the success branch of the step before it, and every step reads the
 * API client, order id and location from the shared activity. A failed step is logged, or shown in
 * a Snackbar or Toast, and the later steps are not sent.
 */
package com.tellatec.allmvrdelivery.Activity

import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast
import com.tellatec.allmvrdelivery.R
import com.tellatec.allmvrdelivery.Utils
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.snackbar.Snackbar
import com.wang.avi.AVLoadingIndicatorView
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class OtpDialogClickListener(private val listener: ActionClickListener, private val dialog:BottomSheetDialog) :View.OnClickListener{
    override fun onClick(p0: View?) {

        // The OTP text is read from the dialog at tap time. apiCall and order_id are asserted
        // non-null, so a tap before they are set throws. The request is subscribed on an io thread
        // and the result is observed on the main thread, which the view and dialog changes below
        // need.
        listener.activity.apiCall!!.OtpVerification(
            dialog.findViewById<EditText>(R.id.otp)!!.text.toString(), listener.activity.order_id!!,
            "returned",
            listener.activity.latlang.latitude,
            listener.activity.latlang.longitude
        )
            ?.observeOn(AndroidSchedulers.mainThread())?.subscribeOn(Schedulers.io())?.subscribe(
                object : SingleObserver<String> {
                    override fun onSubscribe(d: Disposable) {
                    }

                    // A verification error is only logged, and the sheet stays open with the
                    // entered OTP.
                    override fun onError(e: Throwable) {
                        Log.d("Main", e.message)
                    }

                    override fun onSuccess(t: String) {

                        // Only the exact string "success" counts as a verified OTP. Any other
                        // reply text is shown to the user as it came from the server.
                        if (t == ("success")) {

                            listener.activity.findViewById<AVLoadingIndicatorView>(R.id.avi).visibility = View.GONE

                            // The sheet closes before the status request is sent, so its button
                            // cannot start the chain again while the request runs.
                            dialog.dismiss()


                            // Uses the same order id and coordinates as the verification. This is
                            // an enqueued Retrofit call, so on Android its callbacks arrive on the
                            // main thread.
                            listener.activity.apiCall!!.updatePickupStatus(
                                "returned",listener.activity.order_id!!,
                                listener.activity.latlang.latitude,
                                listener.activity.latlang.longitude
                            )
                                ?.enqueue(object : Callback<String> {
                                    override fun onFailure(call: Call<String>, t: Throwable) {

                                        Log.d("PICKED", "Failed ${t.message}")
                                        Log.d("OTP==>", "delivery Status: ${t.message}")

                                        // Dismissing the progress dialog and re-enabling
                                        // pick_order after a failure lets the user try the pickup
                                        // again from the main screen.
                                        listener.activity.progress!!.dismiss()

                                        listener.activity.findViewById<TextView>(R.id.pick_order).isEnabled = true

                                        Snackbar.make(
                                            listener.activity.findViewById(android.R.id.content)!!,
                                            t.message.toString(),
                                            Snackbar.LENGTH_LONG
                                        ).show()
                                    }

                                    override fun onResponse(call: Call<String>, response: Response<String>) {
                                        Log.d("OTP==>", "delivery Status: ${response.body()}")

                                        // Work status is updated only when the body is exactly
                                        // "returned". Any other reply ends the chain as a failure.
                                        if (response.body() == ("returned")) {

                                            // The id comes from the user profile that Utils builds
                                            // from the activity, and a null profile throws here.
                                            listener.activity.apiCall!!.updateWorkstatus(
                                                Utils(
                                                    listener.activity
                                                ).userProfile!!.id
                                            )
                                                ?.enqueue(object :
                                                    Callback<String> {
                                                    override fun onFailure(
                                                        call: Call<String>,
                                                        t: Throwable
                                                    ) {
                                                        // The activity stays open on this failure, so the
                                                        // order screen remains with the Snackbar message.
                                                        listener.activity.progress!!.dismiss()

                                                        Log.d("Main", t.message)

                                                        Snackbar.make(
                                                            listener.activity.findViewById(
                                                                android.R.id.content
                                                            )!!,
                                                            t.message.toString(),
                                                            Snackbar.LENGTH_LONG
                                                        )
                                                            .show()
                                                    }

                                                    override fun onResponse(
                                                        call: Call<String>,
                                                        response: Response<String>
                                                    ) {

                                                        // The progress dialog and spinner are cleared before
                                                        // finish(), so nothing is left showing while the
                                                        // activity closes.
                                                        listener.activity.progress!!.dismiss()

                                                        listener.activity.findViewById<AVLoadingIndicatorView>(
                                                            R.id.avi
                                                        ).visibility =
                                                            View.GONE

                                                        Log.d(
                                                            "Main",
                                                            response.body()
                                                        )

                                                        // The activity is closed only after the work status
                                                        // reply arrives, so the whole chain has completed
                                                        // when the order screen goes away.
                                                        listener.activity.finish()

                                                    }
                                                })
                                        } else onFailure(call, Exception(response.body() ?: response.message()))


                                    }
                                })


                        } else {
                            // For example, a reply of "invalid otp" is shown as that exact text in
                            // a short Toast, and the sheet stays open for another try.
                            Toast.makeText(listener.activity, t, Toast.LENGTH_SHORT).show()
                        }

                    }
                })
    }
}
