package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall

class PlaySoundCall : BaseChaynsCall() {

    /* The url of the audio that should be played */
    private lateinit var url: String

    /* Whether the audio may be played when mute is set */
    private var playOnMute: Boolean = false

    /* The method which will be called after the audio has been played */
    private var callback: String? = null

    override fun call() {
        // With an empty url nothing is executed and the callback is never invoked.
        if (url.isNotEmpty()) {
            execute(url, playOnMute) {
                // The callback receives no data, only the signal.
                injectJavascript(callback, null)
            }
        }
    }

    override fun filterRequiredParameters(): Array<Any?>? =
        arrayOf(url)
}
