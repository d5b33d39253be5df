/*
 * Passes languageCode, text and playOnMute to execute; the first two are lateinit and required,
 * while playOnMute defaults to false.
 */
package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall

class StartTextToSpeechCall : BaseChaynsCall() {
    private lateinit var languageCode: String
    private lateinit var text: String
    private var playOnMute = false

    override fun filterRequiredParameters(): Array<Any?> = arrayOf(languageCode, text)

    override fun call() {
        execute(languageCode, text, playOnMute)
    }
}
