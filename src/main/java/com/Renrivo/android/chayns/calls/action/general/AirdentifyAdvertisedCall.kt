/*
 * Sends the optional enable flag to the executor and reports its result to the page callback as an
 * enabled field.
 */
package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall

class AirdentifyAdvertisedCall : BaseChaynsCall() {
    private var enable: Boolean? = null
    private lateinit var callback: String

    override fun filterRequiredParameters(): Array<Any?>? = arrayOf(callback)

    override fun call() {
        // Any result that is not a Boolean, null included, counts as false.
        val enabled = execute(enable) as? Boolean ?: false
        injectJavascript(
            callback,
            AirdentifyAdvertisedCallResponse(enabled)
        )
    }

    private data class AirdentifyAdvertisedCallResponse(val enabled: Boolean)
}
