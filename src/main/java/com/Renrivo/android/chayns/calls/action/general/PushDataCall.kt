/*
 * Asks the inherited execute for push data and passes each value it hands back, unchanged, to the
 * JavaScript function named by callback.
 */
package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall

class PushDataCall : BaseChaynsCall() {

    private lateinit var callback: String

    override fun filterRequiredParameters(): Array<Any> {
        return arrayOf(callback)
    }

    override fun call() {
        execute(
            { pushTokenInformation: Any? ->
            injectJavascript(callback, pushTokenInformation)
        })
    }
}
