/*
 * Asks execute whether NFC is enabled and injects the answer into the JavaScript callback, wrapped
 * as an object with one enabled field.
 */
package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall

class IsNFCEnabledCall : BaseChaynsCall() {
    private lateinit var callback: String

    override fun filterRequiredParameters(): Array<Any?> {
        return arrayOf(callback)
    }

    override fun call() {
        injectJavascript(callback, IsNFCEnabledCallResponse(execute() as Boolean))
    }

    private data class IsNFCEnabledCallResponse(
            val enabled: Boolean
    )
}
