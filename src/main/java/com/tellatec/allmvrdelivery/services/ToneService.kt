package com.tellatec.allmvrdelivery.services

import android.app.Service
import android.content.Intent
import android.media.MediaPlayer
import android.os.IBinder
import android.util.Log

import com.tellatec.allmvrdelivery.R

class ToneService : Service(), MediaPlayer.OnPreparedListener {

    private val ACTION_PLAY = "com.example.action.PLAY"
    var mediaPlayer: MediaPlayer? = null
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onStartCommand(
        intent: Intent?,
        flags: Int,
        startId: Int
    ): Int {

        Log.d("serv","onStartCommand: Starting")

        // create() returns an already prepared player, so start() plays at once; looping keeps the
        // bell ringing until onDestroy stops it. A player from an earlier start is released first.
        mediaPlayer?.release()
        mediaPlayer = MediaPlayer.create(
            this,
            R.raw.notify_bell
        )
        mediaPlayer!!.setOnPreparedListener(this)
        mediaPlayer!!.setLooping(true)
        mediaPlayer!!.start()
        return super.onStartCommand(intent, flags, startId)

    }

    override fun onPrepared(player: MediaPlayer) {
        player.start()
    }

    override fun onDestroy() {
        super.onDestroy()

        mediaPlayer!!.stop()
        mediaPlayer!!.release()
    }
}
