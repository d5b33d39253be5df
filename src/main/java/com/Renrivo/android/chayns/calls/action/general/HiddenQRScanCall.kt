/*
 * Passes enabled and a camera choice to execute, and returns each scanned string to callback
 * wrapped as an object with a qrCode field.
 */
package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall

class HiddenQRScanCall : BaseChaynsCall() {

    private val enabled = false
    private val cameraType = 0

    private lateinit var callback: String

    override fun filterRequiredParameters(): Array<Any?> {
        return arrayOf(callback)
    }

    override fun call() {
        // A cameraType of 1 gives BACK and 2 gives FRONT; the default 0, or any other value, also
        // falls back to BACK.
        execute(enabled, when (cameraType) {
            1 -> QRScanCall.CameraType.BACK
            2 -> QRScanCall.CameraType.FRONT
            else -> QRScanCall.CameraType.BACK
        }) { it: String ->
            injectJavascript(callback, HiddenQRScanCallResponse(it))
        }
    }

    private data class HiddenQRScanCallResponse(
        val qrCode: String
    )
}
