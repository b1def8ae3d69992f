/*
 * Places a phone call to the shipping address's number when a view is tapped, but only if the
 * connection check passes and at least 1000 ms have gone by since the last accepted click recorded
 * on the activity.
 */
package com.tellatec.allmvrdelivery.Activity

import android.os.SystemClock
import android.view.View
import com.tellatec.allmvrdelivery.utildata.InternetConnection
import com.google.android.material.snackbar.Snackbar

class CustomerCallClickListener(private val holder: OrderDataObserver) : View.OnClickListener{
    override fun onClick(view: View?) {
        // When offline, only a snackbar is shown and lastClickTime stays untouched, so the next
        // tap is not throttled.
        if (!InternetConnection.checkConnection(holder.activity)){
            Snackbar.make(holder.activity.findViewById(android.R.id.content), "Check Internet Connection", Snackbar.LENGTH_LONG).show()
        }else{
            if (SystemClock.elapsedRealtime() - holder.activity.lastClickTime!! < 1000) {
                return;
            }
            holder.activity.lastClickTime = SystemClock.elapsedRealtime()

            holder.activity.makeCall(holder.activity.shippingAddress!!.phoneNumber)
        }

    }
}
