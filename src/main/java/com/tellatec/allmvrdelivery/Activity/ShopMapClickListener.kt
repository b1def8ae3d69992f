/*
 * Opens MapsActivity at the shop's coordinates, with "type" set to "shop" and the order's
 * totalAmount attached. It goes straight to the 1000 ms throttle on the shared lastClickTime,
 * without a connectivity check.
 */
package com.tellatec.allmvrdelivery.Activity

import android.content.Intent
import android.os.SystemClock
import android.util.Log
import android.view.View

class ShopMapClickListener(private val holder: OrderDataObserver) : View.OnClickListener{
    override fun onClick(view: View?) {
        if (SystemClock.elapsedRealtime() - holder.activity.lastClickTime!! < 1000) {
            return;
        }
        holder.activity.lastClickTime = SystemClock.elapsedRealtime()

        val shop_intent = Intent(holder.activity, MapsActivity::class.java)
        Log.d("data",holder.activity.shop!!.latitude.toString()+","+holder.activity.shop!!.longitude.toString())
        shop_intent.putExtra("lati", holder.activity.shop!!.latitude.toString())
        shop_intent.putExtra("lng", holder.activity.shop!!.longitude.toString())
        shop_intent.putExtra("type","shop")
        shop_intent.putExtra("navigate_enable","nav")
        // order!! and shop!! both throw if unset, so the extras are filled and startActivity runs
        // only when the activity holds both.
        shop_intent.putExtra("amount",holder.activity.order!!.totalAmount)
        holder.activity.startActivity(shop_intent)
    }
}
