/*
 * Calls the shop's phone number through holder.activity.makeCall, reusing the offline snackbar and
 * 1000 ms throttle of CustomerCallClickListener. Both listeners write the same lastClickTime, so a
 * tap on either blocks the other for a second.
 */
package com.tellatec.allmvrdelivery.Activity

import android.os.SystemClock
import android.view.View
import com.tellatec.allmvrdelivery.utildata.InternetConnection
import com.google.android.material.snackbar.Snackbar

class ShopCallClickListener(private val holder: OrderDataObserver) : View.OnClickListener{
    override fun onClick(view: View?) {
        if (!InternetConnection.checkConnection(holder.activity)){
            Snackbar.make(holder.activity.findViewById(android.R.id.content), "Check Internet Connection", Snackbar.LENGTH_LONG).show()
        }else{
            if (SystemClock.elapsedRealtime() - holder.activity.lastClickTime!! < 1000) {
                return;
            }
            holder.activity.lastClickTime = SystemClock.elapsedRealtime()

            holder.activity.makeCall(holder.activity.shop!!.phoneNumber)
        }

    }
}
