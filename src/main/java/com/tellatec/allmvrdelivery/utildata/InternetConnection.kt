package com.tellatec.allmvrdelivery.utildata

import android.content.Context
import android.net.ConnectivityManager

object InternetConnection {
    /**
     * True when the device has an active network that is connected.
     */
    fun checkConnection(context: Context): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        return manager.activeNetworkInfo?.isConnected == true
    }
}
