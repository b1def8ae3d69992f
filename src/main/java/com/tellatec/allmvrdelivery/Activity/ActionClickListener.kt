/*
 * Runs the action button on the order detail screen and picks a server call from the activity's
 * deliveryStatus. All of its state lives on OrderDetailActivity: the click time, progress dialog,
 * status, API clients, order, shop, address and current location, so these must be set before the
 * first click. In the default branch it first asks distanceService for the route from shop to
 * shipping address. It then builds an OrderPick with the route time and distance and posts it with
 * updateOrderstatus. On success it switches the screen to the accepted state, notifies the seller
 * and starts the background task.
 */
package com.tellatec.allmvrdelivery.Activity

import android.app.ProgressDialog
import android.os.SystemClock
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.TextView

import androidx.annotation.NonNull
import androidx.constraintlayout.widget.ConstraintLayout

import com.tellatec.allmvrdelivery.Models.DistanceMatrix
import com.tellatec.allmvrdelivery.Models.OrderPick
import com.tellatec.allmvrdelivery.Models.TokenModel
import com.tellatec.allmvrdelivery.R
import com.tellatec.allmvrdelivery.Utils
import com.tellatec.allmvrdelivery.utildata.InternetConnection
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.snackbar.Snackbar
import com.wang.avi.AVLoadingIndicatorView

import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import timber.log.Timber

//ActionClickListener of Pickup orders for deliveryboy
class ActionClickListener(val activity: OrderDetailActivity) : View.OnClickListener {
    /**
     * Does nothing but show a snackbar when offline. Otherwise it filters double taps, blocks the
     * screen with a progress dialog, then branches on deliveryStatus.
     */
    override fun onClick(view: View) {
        if(InternetConnection.checkConnection(activity))
        {
            // Looked up on each click so the callbacks below can hide the indicator again when a
            // call finishes.
            val avi = activity.findViewById<AVLoadingIndicatorView>(R.id.avi)
            val elapsedRealtime = SystemClock.elapsedRealtime()
            // ignore repeated clicks within one second
            if (elapsedRealtime - activity.lastClickTime!! < 1000) {
                return

            }
            // The time is stored only for accepted clicks, so the window counts from the last
            // accepted one. For example, with an accepted click at 10000 ms, a tap at 10800 ms is
            // dropped and a tap at 11200 ms goes through. lastClickTime must be non-null before
            // the first click or the !! above throws.
            activity.lastClickTime = SystemClock.elapsedRealtime()
            avi.visibility = View.VISIBLE
            // A new dialog is made for every accepted click and kept on the activity so that
            // callbacks can dismiss it. Because it is not cancelable, the user cannot dismiss it
            // while a call runs.
            activity.progress = ProgressDialog(activity)
            activity.progress!!.setTitle("Loading...")
            activity.progress!!.setMessage("Please Wait!")
            activity.progress!!.setCancelable(false) // disable dismiss by tapping outside of the dialog
            activity.progress!!.setProgressStyle(ProgressDialog.STYLE_SPINNER)
            activity.progress!!.show()

            // For "pickup", the button is greyed out and the status moves to "picked" before the
            // server answers. ConfirmDeliverCallback gets this listener so it can reach the
            // activity.
            if (activity.deliveryStatus == "pickup") {
                activity.findViewById<TextView>(R.id.pick_order).isEnabled = false
                activity.findViewById<TextView>(R.id.pick_order).alpha = 0.5f
                activity.deliveryStatus = "picked"
                activity.apiCall!!.updatePickupStatus(
                    "picked",
                    activity.order_id!!,
                    activity.latlang!!.latitude,
                    activity.latlang!!.longitude
                ).enqueue(ConfirmDeliverCallback(this))
            } else if (activity.deliveryStatus == "picked") {
                // For "picked", the confirm layout is shown and an OTP check is sent with the
                // literal string "null" and the action "deliver". WorkstatusObserver handles the
                // reply.
                activity.findViewById<ConstraintLayout>(R.id.conform_check_layout).visibility =
                    View.VISIBLE
                // subscribeOn runs the request on the io scheduler. observeOn delivers the result
                // on the main thread, so the observer may touch views.
                activity.apiCall!!.OtpVerification("null", activity.order_id!!, "deliver",activity.latlang!!.latitude,
                    activity.latlang!!.longitude).observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io()).subscribe(WorkstatusObserver(this))

            } else if (activity.deliveryStatus == "cancel") {
                // A "cancel" status is sent to the server as "return", and PickResultCallback
                // handles the reply.
                activity.apiCall!!.updatePickupStatus(
                    "return",
                    activity.order_id!!,
                    activity.latlang!!.latitude,
                    activity.latlang!!.longitude
                ).enqueue(PickResultCallback(this))

            } else if (activity.deliveryStatus == "return") {
                // For "return", the OTP layout opens in a bottom sheet. Its verify button gets
                // both this listener and the sheet.
                val contentView: View = activity.layoutInflater.inflate(R.layout.otplayout, null)
                val mBottomSheetDialog = BottomSheetDialog(activity)
                mBottomSheetDialog.setContentView(contentView)
                mBottomSheetDialog.findViewById<Button>(R.id.verify)!!
                    .setOnClickListener(OtpDialogClickListener(this, mBottomSheetDialog))

                mBottomSheetDialog.show()
            } else {
                // Any other status is treated as a new order to accept. Each end is sent as
                // "lat,lng", so a shop at 12.9, 77.6 becomes "12.9,77.6".
                val origin = activity.shop!!.latitude.toString() + "," + activity.shop!!.longitude
                val destination =
                    activity.shippingAddress!!.latitude.toString() + "," + activity.shippingAddress!!.longitude

                Log.d("Main locations", "$origin $destination")
                activity.distanceService!!.getDistance(origin, destination, "YOUR_GOOGLE_API_KEY")
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .subscribe(object : SingleObserver<DistanceMatrix> {
                        override fun onSuccess(@NonNull t: DistanceMatrix) {
                            Timber.i("Current Location in object:"+activity.latlang!!.latitude+"  "+activity.latlang!!.longitude)
                            // Only the first row and first element of the matrix are used. The
                            // duration value is divided by 60 and the distance value by 1000: 900
                            // gives 15.0 and 4500 gives 4.5. A null order_id makes the trailing !!
                            // throw.
                            val job: OrderPick = activity.order_id?.let {
                                OrderPick(
                                    it,
                                    Utils(activity).userProfile.id,
                                    activity.shop!!.id,
                                    activity.order!!.paymentId,
                                    activity.order!!.paymentMode,
                                    activity.shippingAddress!!.id,
                                    activity.order!!.totalAmount,
                                    "accepted",
                                    activity.order!!.status,
                                    true,
                                    activity.latlang!!.latitude,
                                    activity.latlang!!.longitude,
                                    t.mRows!![0].mElements!![0].mDuration!!.mValue!!.toDouble() / 60,
                                    t.mRows!![0].mElements!![0].mDistance!!.value.toDouble() / 1000,
                                    0.0
                                )
                            }!!
                            // Starts only after the distance lookup succeeds, so the posted job
                            // always carries the figures from this route.
                            activity.apiCall!!.updateOrderstatus(job)
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribeOn(Schedulers.io())
                                .subscribe(object : SingleObserver<TokenModel> {
                                    override fun onSuccess(token: TokenModel) {
                                        // The button ends up disabled and red with the text
                                        // "accepted". The seller info layout is shown and the map
                                        // and confirm layouts are hidden.
                                        activity.apply {
                                            progress!!.dismiss()
                                            avi.visibility = View.GONE
                                            findViewById<TextView>(R.id.pick_order).isEnabled = true
                                            findViewById<TextView>(R.id.pick_order).text = "accepted"
                                            findViewById<TextView>(R.id.pick_order).isEnabled = false
                                            findViewById<TextView>(R.id.pick_order).setBackgroundColor(
                                                resources.getColor(R.color.red)
                                            )
                                            findViewById<ConstraintLayout>(R.id.seller_info_callmap_layout).visibility =
                                                View.VISIBLE
                                            findViewById<ConstraintLayout>(R.id.deliverylocation_map_layout).visibility =
                                                View.GONE
                                            findViewById<ConstraintLayout>(R.id.conform_check_layout).visibility =
                                                View.GONE
                                        }
                                        Timber.d("Notification Tokes List:" + token.tokens)
                                        // The seller is notified with the tokens from the server's
                                        // reply, and only then is the background task started.
                                        activity.notifySeller(token)
                                        activity.StartBackgroundTask()

                                    }

                                    // This subscription is not added to activity.disposable, so
                                    // clearing that container does not stop it.
                                    override fun onSubscribe(@NonNull d: Disposable) {}
                                    // On failure the activity is finished and started again with
                                    // the same intent, which reloads the order screen.
                                    override fun onError(@NonNull e: Throwable) {
                                        Log.d("Main", e.message.toString())
                                        activity.progress!!.dismiss()
                                        avi.visibility = View.GONE
                                        activity.finish()
                                        activity.startActivity(activity.intent)
                                    }
                                })


                        }


                        // Kept on the activity so the distance request can be disposed together
                        // with the screen's other calls.
                        override fun onSubscribe(@NonNull d: Disposable) {
                            activity.disposable!!.add(d)
                        }

                        // The order status is not updated when the distance lookup fails; the
                        // screen is released and the error shown, so the user can try again.
                        override fun onError(@NonNull e: Throwable) {
                            Log.d("Main ", e.message.toString())
                            activity.progress!!.dismiss()
                            avi.visibility = View.GONE
                            Snackbar.make(activity.findViewById(android.R.id.content), e.message.toString(), Snackbar.LENGTH_LONG).show()
                        }
                    })
            }
        } else {
            // No progress dialog is shown here, so the screen stays usable.
            Snackbar.make(activity.findViewById(android.R.id.content), "Check Internet Connection", Snackbar.LENGTH_LONG).show()
        }
    }
}
