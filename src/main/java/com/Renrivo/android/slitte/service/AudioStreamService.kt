package com.Renrivo.android.slitte.service

import android.app.Service
import android.content.Intent
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.IBinder
import com.Renrivo.android.chayns.calls.action.general.GetRadioInfoCall.ERROR_TYPE
import com.Renrivo.android.chayns.calls.action.general.GetRadioInfoCall.PLAY_TYPE
import com.Renrivo.android.slitte.events.OnAudioStreamStatusChangedEvent
import com.Renrivo.android.slitte.utils.Preferences
import com.Renrivo.android.slitte.utils.events.EventBus
import com.renrivo.javaLogger.Log

/**
 * Plays the site's radio stream: START_STREAM with the stream URL starts it, STOP_STREAM ends it.
 * Every state change is posted as OnAudioStreamStatusChangedEvent.
 */
class AudioStreamService : Service() {

    companion object {
        private const val TAG = "AudioStreamService"
        const val ACTION_START_STREAM = "com.Renrivo.android.slitte.START_STREAM"
        const val ACTION_STOP_STREAM = "com.Renrivo.android.slitte.STOP_STREAM"
        const val INTENT_EXTRA_STREAM_URL = "INTENT_EXTRA_STREAM_URL"
    }

    private var mediaPlayer: MediaPlayer? = null
    private var streamUrl: String? = null

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        when (intent?.action) {
            ACTION_START_STREAM -> intent.getStringExtra(INTENT_EXTRA_STREAM_URL)?.let(::play)
            ACTION_STOP_STREAM -> {
                release()
                post(PLAY_TYPE.PLAY_STOP)
                stopSelf()
            }
        }
        return START_NOT_STICKY
    }

    private fun play(url: String) {
        release()
        streamUrl = url
        if (Preferences.getPreference(this, "PREF_AUDIO_ONLY_ON_WIFI", false) && !isOnWifi()) {
            postError(ERROR_TYPE.SOURCE_ERROR, "The stream only plays via Wi-Fi")
            return
        }
        try {
            mediaPlayer = MediaPlayer().apply {
                setAudioAttributes(
                    AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                        .build()
                )
                setDataSource(url)
                setOnPreparedListener {
                    it.start()
                    post(PLAY_TYPE.PLAYING)
                }
                setOnCompletionListener {
                    release()
                    post(PLAY_TYPE.PLAY_ENDED)
                }
                setOnErrorListener { _, _, extra ->
                    release()
                    postError(
                        if (extra == MediaPlayer.MEDIA_ERROR_TIMED_OUT) ERROR_TYPE.TIMEOUT_REACHED else ERROR_TYPE.SOURCE_ERROR,
                        "MediaPlayer error $extra"
                    )
                    true
                }
                prepareAsync()
            }
            post(PLAY_TYPE.PLAY_START)
        } catch (e: Exception) {
            Log.e(TAG, e, "Failed to play stream")
            release()
            postError(ERROR_TYPE.FATAL_ERROR, e.message)
        }
    }

    private fun isOnWifi(): Boolean {
        val connectivityManager = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
        return connectivityManager.getNetworkCapabilities(connectivityManager.activeNetwork)
            ?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true
    }

    private fun post(status: PLAY_TYPE) {
        EventBus.getInstance().post(OnAudioStreamStatusChangedEvent(status.value, streamUrl))
    }

    private fun postError(type: ERROR_TYPE, description: String?) {
        EventBus.getInstance().post(
            OnAudioStreamStatusChangedEvent(PLAY_TYPE.PLAY_ERROR.value, streamUrl, type.value, description)
        )
    }

    private fun release() {
        mediaPlayer?.release()
        mediaPlayer = null
    }

    override fun onDestroy() {
        release()
        super.onDestroy()
    }

    override fun onBind(intent: Intent): IBinder? = null
}
