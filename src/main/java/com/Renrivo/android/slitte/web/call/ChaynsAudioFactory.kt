/*
 * Serves the web view's audio calls: initFactory maps call ids to handlers that store stream
 * settings in preferences, start or stop the stream service, launch the system speech recognizer,
 * speak text and play sounds. Starting the stream reads the URL from SettingsManager and sends a
 * start intent to AudioStreamService. Speech-to-text registers a SPEECH_TO_TEXT callback on the
 * web view before launching the recognizer activity, so the result must come back through that
 * callback. Speech recognition availability is checked once, when the factory is built.
 */
package com.Renrivo.android.slitte.web.call

import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import com.Renrivo.android.chayns.calls.ChaynsCallFactory
import com.Renrivo.android.chayns.calls.data.Callback
import com.Renrivo.android.extensions.startServiceIntent
import com.Renrivo.android.slitte.SlitteApp
import com.Renrivo.android.slitte.manager.SettingsManager
import com.Renrivo.android.slitte.manager.SoundManager
import com.Renrivo.android.slitte.manager.TextToSpeechManager
import com.Renrivo.android.slitte.service.AudioStreamService
import com.Renrivo.android.slitte.service.SingletonServiceManager
import com.Renrivo.android.slitte.utils.Preferences
import com.Renrivo.android.slitte.web.ChaynsWebViewCallback
import com.Renrivo.android.slitte.web.IChaynsWebView
import java.util.Locale
import kotlin.reflect.KFunction

class ChaynsAudioFactory(private val webView: IChaynsWebView) : ChaynsCallFactory {

    val isSpeechRecognitionAvailable: Boolean

    /**
     * Runs at construction and throws if SlitteApp.appContext is still null; the result is never
     * refreshed afterwards.
     */
    init {
        val context = SlitteApp.appContext!!
        isSpeechRecognitionAvailable = SpeechRecognizer.isRecognitionAvailable(context)
    }

    fun handlePlaybackUrlCall(url: String, visible: Boolean, defaultStream: Boolean, background: Boolean?) {
        if ((url.startsWith("http") || url.startsWith("https")) && !defaultStream) {
            setRadioStreamUrl(url)
        } else {
            setRadioStreamUrl(null)
        }

        // A null background flag leaves the stored preference unchanged.
        background?.let(::setRadioStreamBackgroundPlaying)

        if (visible) {
            showRadioStreamButton()
        } else {
            hideRadioStreamButton()
        }
    }

    fun handlePlaybackControlCall(play: Boolean) {
        // Acts only when the requested state differs from SlitteApp.isPlayStream(), so a repeated
        // play or stop sends no second intent.
        if (!play && SlitteApp.isPlayStream()) {
            stopRadioStream()
        }

        if (play && !SlitteApp.isPlayStream()) {
            startRadioStream()
        }
    }

    fun handleSpeechToTextCall(
        title: String?,
        languageCode: String?,
        callback: ((ArrayList<String>) -> Unit),
    ) {
        // Returns without ever invoking the callback when no recognizer exists.
        if (!isSpeechRecognitionAvailable) {
            return
        }

        val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)

        intent.putExtra(
            RecognizerIntent.EXTRA_LANGUAGE_MODEL,
            RecognizerIntent.LANGUAGE_MODEL_FREE_FORM
        )
        // A null languageCode falls back to the device locale as a BCP 47 tag, for example
        // "en-US".
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, languageCode ?: Locale.getDefault().toLanguageTag())

        if (title != null) {
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, title)
        }

        startSpeechRecognition(intent, Callback { callback.invoke(it) })
    }

    fun startTextToSpeech(languageCode: String, text: String, playOnMute: Boolean) {
        // In silent or vibrate mode the text is dropped without any signal to the caller, unless
        // playOnMute is set.
        if (!playOnMute) {
            val audioRingerMode = getAudioRingerMode()

            if (audioRingerMode == AudioManager.RINGER_MODE_SILENT || audioRingerMode == AudioManager.RINGER_MODE_VIBRATE) {
                return
            }
        }

        TextToSpeechManager.getInstance(SlitteApp.appContext!!.applicationContext).apply {
            // Language and speech wait for the engine's init callback, so the language is set
            // before speaking starts.
            setInitCallback {
                setLanguage(languageCode)
                speakMessage(text)
            }
        }
    }

    fun playSound(
        url: String,
        playOnMute: Boolean,
        callback: (() -> Unit),
    ) {
        if (!playOnMute) {
            val audioRingerMode = SlitteApp.appContext!!
                .getSystemService(Context.AUDIO_SERVICE)
                .let { it as AudioManager }
                .ringerMode

            // Any mode other than normal skips playback, and the callback still fires so the
            // caller is not left waiting.
            if (audioRingerMode != AudioManager.RINGER_MODE_NORMAL) {
                callback.invoke()
                return
            }
        }

        try {
            SoundManager.getInstance().apply {
                initMediaPlayer(url)
                setCompletionCallback {
                    callback.invoke()
                }
                playAsync()
            }
        } catch (e: Exception) {
            // A failed setup or start also fires the callback immediately.
            callback.invoke()
            e.printStackTrace()
        }
    }

    private fun startRadioStream() {

        // Without a configured stream URL, nothing is started.
        val streamUrl = SettingsManager.getINSTANCE(webView.activity)
            .streamURL ?: return

        val serviceIntent = Intent(webView.activity, AudioStreamService::class.java)
        serviceIntent.action = "com.Renrivo.android.slitte.START_STREAM"
        serviceIntent.putExtra("INTENT_EXTRA_STREAM_URL", streamUrl)

        webView.activity.startServiceIntent(serviceIntent)

        SingletonServiceManager.audioStreamService = true
    }

    private fun stopRadioStream() {
        val serviceIntent = Intent(webView.activity, AudioStreamService::class.java)
        serviceIntent.action = "com.Renrivo.android.slitte.STOP_STREAM"
        serviceIntent.putExtra("INTENT_EXTRA_STREAM_URL", "stop")

        webView.activity.startServiceIntent(serviceIntent)

        SingletonServiceManager.audioStreamService = true
    }

    private fun hideRadioStreamButton() {
    }

    private fun showRadioStreamButton() {
    }

    private fun setRadioStreamUrl(url: String?) {
        Preferences.setPreference(
            SlitteApp.appContext,
            "PREF_PLAYBACK_CONTROL_STREAMURL",
            url
        )
    }

    private fun setRadioStreamBackgroundPlaying(playin: Boolean) {
        Preferences.setPreference(
            SlitteApp.appContext,
            "PREF_AUDIO_PLAY_IN_BACKGROUND",
            playin
        )
    }

    fun startSpeechRecognition(intent: Intent, callback: Callback<ArrayList<String>>?) {
        // The callback must be registered before the activity launches. A result that is not an
        // ArrayList, or is null, reaches the caller as an empty list.
        webView.setCallback(ChaynsWebViewCallback.SPEECH_TO_TEXT) { result ->
            if (callback != null) {
                var dataList = result as? ArrayList<String>
                if (dataList == null)
                    dataList = ArrayList()

                callback.callback(dataList)
            }
        }

        // Request code 684 lets the activity route the recognizer's result back to this web view
        // callback.
        webView.activity.startActivityForResult(
            intent,
            INTENT_ACTIVITY_RESULT_SPEECH2TEXT
        )
    }

    private fun getAudioRingerMode(): Int {
        return SlitteApp.appContext!!
            .getSystemService(Context.AUDIO_SERVICE)
            .let { it as AudioManager }
            .ringerMode
    }

    /**
     * Each numeric call id is bound to a handler on this instance.
     */
    override fun initFactory(): Map<Int, KFunction<*>> {
        return mapOf(
            22 to this::handlePlaybackUrlCall,
            24 to this::handlePlaybackControlCall,
            82 to this::handleSpeechToTextCall,
            83 to this::startTextToSpeech,
            98 to this::playSound
        )
    }

    companion object {
        const val INTENT_ACTIVITY_RESULT_SPEECH2TEXT = 684
    }
}
