package com.Renrivo.android.slitte.service

import android.app.Service
import android.content.Intent
import android.media.MediaPlayer
import android.os.IBinder

/**
 * Plays the app's start sound (raw resource "appstart") once and stops itself when it ends; the
 * main screen stops it early when the app is left.
 */
class AppStartAudioService : Service() {

    private var mediaPlayer: MediaPlayer? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        if (mediaPlayer == null) {
            val soundId = resources.getIdentifier("appstart", "raw", packageName)
            mediaPlayer = if (soundId != 0) MediaPlayer.create(this, soundId) else null
            mediaPlayer?.apply {
                setOnCompletionListener { stopSelf() }
                start()
            } ?: stopSelf()
        }
        return START_NOT_STICKY
    }

    override fun onDestroy() {
        mediaPlayer?.release()
        mediaPlayer = null
        super.onDestroy()
    }

    override fun onBind(intent: Intent): IBinder? = null
}
