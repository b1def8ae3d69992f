/*
 * Launches DeliveryMapActivity with both the shop's and the shipping address's coordinates. It is
 * guarded by a connectivity check that shows a snackbar when offline, and by the 1000 ms throttle
 * on holder.activity.lastClickTime that it shares with the other listeners.
 */
package com.tellatec.allmvrdelivery.Activity

import android.content.Intent
import android.os.SystemClock
import android.util.Log
import android.view.View
import com.tellatec.allmvrdelivery.utildata.InternetConnection
import com.google.android.material.snackbar.Snackbar

class DeliveryMapClickListener(private val holder: OrderDataObserver) : View.OnClickListener{
    override fun onClick(view: View?) {
        if (!InternetConnection.checkConnection(holder.activity)){
            Snackbar.make(holder.activity.findViewById(android.R.id.content), "Check Internet Connection", Snackbar.LENGTH_LONG).show()
        }else{
            // lastClickTime!! throws if the activity has not set the field, and only a click that
            // passes this check moves the timestamp forward.
            if (SystemClock.elapsedRealtime() - holder.activity.lastClickTime!! < 1000) {
                return;
            }
            holder.activity.lastClickTime = SystemClock.elapsedRealtime()

            val shop_intent = Intent(holder.activity, DeliveryMapActivity::class.java)
            Log.d("data",holder.activity.shop!!.latitude.toString()+","+holder.activity.shop!!.longitude.toString())
            Log.d("data",holder.activity.shippingAddress!!.latitude.toString()+","+holder.activity.shippingAddress!!.longitude.toString())
            // Each coordinate is converted with toString and stored under keys prefixed del_ or
            // shop_. A null shop or shippingAddress throws on !! before startActivity is reached.
            shop_intent.putExtra("del_lati", holder.activity.shippingAddress!!.latitude.toString())
            shop_intent.putExtra("del_lng", holder.activity.shippingAddress!!.longitude.toString())
            shop_intent.putExtra("shop_lati", holder.activity.shop!!.latitude.toString())
            shop_intent.putExtra("navigate_enable","nav")
            shop_intent.putExtra("shop_lng", holder.activity.shop!!.longitude.toString())
            holder.activity.startActivity(shop_intent)
        }

    }
}
