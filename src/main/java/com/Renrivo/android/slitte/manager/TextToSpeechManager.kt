/*
 * Keeps one TextToSpeech engine for the app. The engine reports readiness through onInit, and
 * setInitCallback either runs work at once or holds it until that report. speakMessage drops
 * anything still queued before it speaks the new text.
 */
package com.Renrivo.android.slitte.manager

import android.content.Context
import android.speech.tts.TextToSpeech
import java.util.Locale

/**
 * One text-to-speech engine for the app (call 83); work handed to setInitCallback runs once the
 * engine is ready.
 */
class TextToSpeechManager private constructor(context: Context) : TextToSpeech.OnInitListener {

    companion object {
        private var INSTANCE: TextToSpeechManager? = null

        @JvmStatic
        fun getInstance(context: Context): TextToSpeechManager =
            INSTANCE ?: TextToSpeechManager(context.applicationContext).also { INSTANCE = it }
    }

    private val textToSpeech = TextToSpeech(context, this)
    private var initialized = false
    private var initCallback: (() -> Unit)? = null

    override fun onInit(status: Int) {
        // A failed init leaves initialized false and keeps any held callback, so that callback
        // never runs.
        initialized = status == TextToSpeech.SUCCESS
        if (initialized) {
            initCallback?.invoke()
            initCallback = null
        }
    }

    fun setInitCallback(callback: () -> Unit) {
        // Only one callback is held, so a second call before init replaces the first.
        if (initialized) callback() else initCallback = callback
    }

    fun setLanguage(languageCode: String) {
        textToSpeech.language = Locale.forLanguageTag(languageCode)
    }

    fun speakMessage(text: String) {
        textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null, "speakMessage")
    }
}
