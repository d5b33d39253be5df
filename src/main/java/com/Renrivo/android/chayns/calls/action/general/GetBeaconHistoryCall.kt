/*
 * Fetches beacon history through execute and injects the result into the JavaScript function named
 * by callback.
 */
package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall

class GetBeaconHistoryCall : BaseChaynsCall() {
    private lateinit var callback: String
    /**
     * Fixed at -1 and private, so every call passes the same value to execute.
     */
    private val subNumber = -1

    override fun filterRequiredParameters(): Array<Any?> {
        return arrayOf(callback)
    }

    override fun call() {
        execute(subNumber) {
            injectJavascript(callback, it)
        }
    }
}
