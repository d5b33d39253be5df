/*
 * Starts speech recognition through execute and injects the recognized strings into the callback
 * named by callback, together with a language code.
 */
package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall
import java.util.Locale

class SpeechToTextCall : BaseChaynsCall() {
    private var languageCode: String? = null
    private lateinit var callback: String
    private var title: String? = null

    override fun filterRequiredParameters(): Array<Any?> {
        return arrayOf(callback)
    }

    override fun call() {
        execute(title, languageCode, { text: ArrayList<String> ->
            injectJavascript(
                callback,
                SpeechToTextCallResult(
                    text,
                    languageCode ?: Locale.getDefault().toString()
                )
            )
        })
    }

    /**
     * This wrapper object is what the callback receives.
     */
    private inner class SpeechToTextCallResult(
        private val text: ArrayList<String>,
        private val languageCode: String
    )
}
