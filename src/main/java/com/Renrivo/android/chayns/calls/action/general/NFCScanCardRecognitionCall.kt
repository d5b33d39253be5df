/*
 * Starts or stops NFC card recognition through execute with fixed vibrate and interval settings,
 * and injects each result into callback.
 */
package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall

class NFCScanCardRecognitionCall : BaseChaynsCall() {
    /**
     * Nullable and not listed as required, since this class has no filterRequiredParameters
     * override.
     */
    private var callback: String? = null

    private var enabled = false

    private var silentDisconnectCallback: String? = null

    private val vibrate = true

    private val interval = 200

    override fun call() {
        execute(enabled, vibrate, interval, silentDisconnectCallback) { injectJavascript(callback, it) }
    }

    data class NFCRecognitionModel(
            val rfid: String,

            val isConnected: Boolean
    )
}
