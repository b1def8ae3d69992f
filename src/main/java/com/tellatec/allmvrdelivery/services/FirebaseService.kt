/*
 * Turns each incoming Firebase data message into a high-priority system notification and restarts
 * a looping bell tone. onMessageReceived passes the data map to sendNotification, which creates
 * the channel on API 26 and later and builds a notification that opens MainActivity. It then stops
 * any running ToneService, starts a fresh one and posts the notification under a fixed ID. New
 * tokens are only logged.
 */
package com.tellatec.allmvrdelivery.services

import android.app.ActivityManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.util.Log

import com.tellatec.allmvrdelivery.Activity.MainActivity
import com.tellatec.allmvrdelivery.R
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

class FirebaseService : FirebaseMessagingService() {

    var notificationManager: NotificationManager? = null
    val ADMIN_CHANNEL_ID = "data"

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        Log.d("Constraints", "From: " + remoteMessage.from)

        // Messages with an empty data map produce neither a notification nor a tone; only the
        // sender is logged.
        if (remoteMessage.data.size > 0) {
            sendNotification(remoteMessage.data)
            Log.d("firebase:", remoteMessage.data.toString())
        }
    }

    override fun onNewToken(token: String) {
        Log.d("Constraints", "Refreshed token: " + token)
    }

    fun sendNotification(data: Map<String, String>) {

        val intent = Intent(applicationContext, MainActivity::class.java)

        // With CLEAR_TOP and SINGLE_TOP, tapping the notification brings an existing MainActivity
        // in the task forward rather than stacking a new copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        val pendingIntent = PendingIntent.getActivity(applicationContext, 0 , intent, 0)

        val notificationManager = (getSystemService(Context.NOTIFICATION_SERVICE)) as NotificationManager

        var mBuilder :Notification.Builder
        // The ID is fixed, so each new message replaces the notification already shown instead of
        // adding another.
        val notificationID = 121
        val channelID = "121"

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // The channel ID is the same on every call, so later messages reuse the channel made
            // for the first.
            val notificationChannel =  NotificationChannel(channelID, "Notification", NotificationManager.IMPORTANCE_MAX)

            notificationChannel.description = "Parcelon Notification"
            notificationChannel.enableLights(true)
            // The pattern waits 0 ms, vibrates for 1000 ms, pauses for 500 ms, then vibrates for
            // 1000 ms.
            notificationChannel.vibrationPattern = longArrayOf(0, 1000, 500, 1000)
            notificationChannel.enableVibration(true)

            notificationManager.createNotificationChannel(notificationChannel)

        }

        // A missing "title" or "body" key gives null text for that line. Before API 26 there are no
        // channels, and no builder that takes one.
        mBuilder = (if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) Notification.Builder(this, channelID) else Notification.Builder(this))
            .setSmallIcon(R.drawable.delivery_iconnew)
            .setContentTitle(data["title"])
            .setContentText(data["body"])
            .setContentIntent(pendingIntent)
            .setWhen(System.currentTimeMillis())
            .setPriority(Notification.PRIORITY_HIGH)

        // Stopping first makes the bell restart from the beginning for each message, because
        // ToneService's onDestroy stops and releases the old player.
        if (isMyServiceRunning(ToneService::class.java)){

            stopService(Intent(applicationContext,ToneService::class.java))
            initiateNewService()

        }else{
            initiateNewService()
        }

        notificationManager.notify(notificationID, mBuilder.build())

    }

    private fun initiateNewService() {
        val intent = Intent(applicationContext, ToneService::class.java)
        startService(intent)

    }
    private fun isMyServiceRunning(serviceClass: Class<*>): Boolean {
        val manager = getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Compares class names against every running service that ActivityManager reports;
        // Integer.MAX_VALUE places no cap on the list.
        for (service in manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.name == service.service.className) {
                return true
            }
        }
        return false
    }


}
