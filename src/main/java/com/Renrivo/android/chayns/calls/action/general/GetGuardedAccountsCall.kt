/*
 * Runs execute with no arguments and injects its result into the JavaScript function named by
 * callback, which is the only required parameter.
 */
package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall

class GetGuardedAccountsCall : BaseChaynsCall() {
    lateinit var callback: String

    override fun filterRequiredParameters(): Array<Any?> =
        arrayOf(callback)

    override fun call() {
        execute {
            injectJavascript(callback, it)
        }

    }
}
