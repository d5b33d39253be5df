/*
 * Injects whatever execute returns into the callback unchanged. apiVersion can be read publicly
 * but is set only within this class.
 */
package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall

class GlobalDataCall : BaseChaynsCall() {
    lateinit var callback: String
    var apiVersion: Int = 0
        private set

    override fun filterRequiredParameters() = arrayOf<Any?>(callback)

    override fun call() {
        injectJavascript(callback, execute())
    }
}
