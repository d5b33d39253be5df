package com.Renrivo.android.slitte.manager

import android.media.AudioAttributes
import android.media.MediaPlayer

/**
 * Plays one sound from a URL at a time (call 98); a new sound replaces the one still playing.
 */
class SoundManager private constructor() {

    companion object {
        private var INSTANCE: SoundManager? = null

        @JvmStatic
        fun getInstance(): SoundManager = INSTANCE ?: SoundManager().also { INSTANCE = it }
    }

    private var mediaPlayer: MediaPlayer? = null
    private var completionCallback: (() -> Unit)? = null

    fun initMediaPlayer(url: String) {
        mediaPlayer?.release()
        completionCallback = null
        mediaPlayer = MediaPlayer().apply {
            setAudioAttributes(
                AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION_EVENT).build()
            )
            setDataSource(url)
            // an error without an error listener ends in onCompletion as well
            setOnCompletionListener { player ->
                player.release()
                if (mediaPlayer === player) mediaPlayer = null
                completionCallback?.invoke()
            }
        }
    }

    fun setCompletionCallback(callback: () -> Unit) {
        completionCallback = callback
    }

    fun playAsync() {
        mediaPlayer?.apply {
            setOnPreparedListener { it.start() }
            prepareAsync()
        }
    }
}
