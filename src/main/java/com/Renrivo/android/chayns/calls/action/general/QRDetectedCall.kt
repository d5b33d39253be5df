/*
 * Starts QR detection through the inherited execute, with an optional search-field hint that may
 * be null, and injects each result into the callback function.
 */
package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall

class QRDetectedCall : BaseChaynsCall() {

    var searchFieldHint: String? = null
    private lateinit var callback: String

    override fun filterRequiredParameters(): Array<Any> {
        return arrayOf(callback)
    }

    override fun call() {
        execute({ result: Any? ->
            injectJavascript(callback, result)
        }, searchFieldHint)
    }

    /**
     * Holds exactly one detected code, which is never null.
     */
    data class QRDetectCallResponse(
        val qrCode: String
    )
}
