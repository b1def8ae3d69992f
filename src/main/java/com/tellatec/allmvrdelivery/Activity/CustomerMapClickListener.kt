/*
 * Opens MapsActivity at the customer's shipping coordinates when tapped. It first runs the same
 * connectivity check and 1000 ms throttle as the sibling listeners, all of which read and write
 * the one lastClickTime field on holder.activity.
 */
package com.tellatec.allmvrdelivery.Activity

import android.content.Intent
import android.os.SystemClock
import android.util.Log
import android.view.View
import com.tellatec.allmvrdelivery.utildata.InternetConnection
import com.google.android.material.snackbar.Snackbar

class CustomerMapClickListener(private val holder: OrderDataObserver) : View.OnClickListener{
    override fun onClick(view: View?) {
        if (!InternetConnection.checkConnection(holder.activity)){
            Snackbar.make(holder.activity.findViewById(android.R.id.content), "Check Internet Connection", Snackbar.LENGTH_LONG).show()
        }else{
            // A click at elapsed 5600 after an accepted one at 5000 gives 600 < 1000 and returns
            // here without resetting the timestamp, so the window still ends at 6000.
            if (SystemClock.elapsedRealtime() - holder.activity.lastClickTime!! < 1000) {
                return;
            }
            holder.activity.lastClickTime = SystemClock.elapsedRealtime()

            val shop_intent = Intent(holder.activity, MapsActivity::class.java)
            Log.d("data",holder.activity.shippingAddress!!.latitude.toString()+","+holder.activity.shippingAddress!!.longitude.toString())
            // Latitude and longitude are sent as strings under the same keys ShopMapClickListener
            // uses; only the "type" value differs.
            shop_intent.putExtra("lati", holder.activity.shippingAddress!!.latitude.toString())
            shop_intent.putExtra("lng", holder.activity.shippingAddress!!.longitude.toString())
            shop_intent.putExtra("type","customer")
            shop_intent.putExtra("navigate_enable","nav")
            shop_intent.putExtra("amount",holder.activity.order!!.totalAmount)
            holder.activity.startActivity(shop_intent)
        }

    }
}
