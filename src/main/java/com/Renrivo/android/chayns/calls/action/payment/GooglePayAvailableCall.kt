/*
 * Queries availability through the inherited execute, passing a fixed environment value, and hands
 * each result to injectJavascript under the page-supplied callback name.
 * GooglePayAvailableResponse holds a single boolean.
 */
package com.Renrivo.android.chayns.calls.action.payment

import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall

class GooglePayAvailableCall : BaseChaynsCall() {
    private lateinit var callback: String

    
    private val environment = 1
    override fun filterRequiredParameters(): Array<Any?> {
        return arrayOf(callback)
    }

    override fun call() {
        execute(environment) { injectJavascript(callback
                , it) }
    }

    data class GooglePayAvailableResponse(val available: Boolean)
}
