/*
 * Passes the enabled flag to the executor with a callback and forwards each value it reports to
 * the JavaScript function named by callback.
 */
package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall

class AccessTokenChangeCall : BaseChaynsCall() {
    private lateinit var callback: String
    private var enabled: Boolean = false

    override fun filterRequiredParameters(): Array<Any?>? = arrayOf(callback)

    override fun call() {
        execute(enabled, { value: Any? ->
            injectJavascript(callback, value)
        })
    }
}
