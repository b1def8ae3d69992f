/*
 * Handles a broadcast only when its action equals ACTION_PROCESS_UPDATE. It reads the Location
 * that LocationManager puts on update broadcasts and logs its coordinates.
 */
package com.tellatec.allmvrdelivery.receivers

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.util.Log

/**
 * Receives the location updates that MainActivity asks for with a PendingIntent.
 */
class MyReceiver : BroadcastReceiver() {
    /**
     * This must match the action on the Intent inside the PendingIntent. A broadcast with any
     * other action is ignored.
     */
    val ACTION_PROCESS_UPDATE = "com.tellatec.allmvrdelivery.UPDATE_LOCATION"

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action == ACTION_PROCESS_UPDATE) {
            // The extra may be absent, so location is nullable. In that case the log prints "null,
            // null".
            val location = intent.getParcelableExtra<Location>(LocationManager.KEY_LOCATION_CHANGED)
            Log.i("onReceive", "location ${location?.latitude}, ${location?.longitude}")
        }
    }
}
