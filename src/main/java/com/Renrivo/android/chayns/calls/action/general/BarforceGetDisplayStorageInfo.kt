/*
 * Asks execute for display storage information and injects whatever result arrives into JavaScript
 * under the callback name.
 */
package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall

class BarforceGetDisplayStorageInfo : BaseChaynsCall() {

    lateinit var callback: String

    override fun filterRequiredParameters() = arrayOf(callback)

    override fun call() {
        execute {
            injectJavascript(callback, it)
        }
    }

}
