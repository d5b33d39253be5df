/*
 * Bridges a request to the base execute and injects each result it delivers into JavaScript under
 * the supplied callback name.
 */
package com.Renrivo.android.chayns.calls.action.general

import androidx.annotation.Keep
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall

@Keep
class DavidServerListenerCall : BaseChaynsCall() {

    private lateinit var callback: String

    override fun filterRequiredParameters(): Array<Any?> {
        return arrayOf(callback)
    }

    override fun call() {
        execute { result -> injectJavascript(callback, result) }
    }
}
