/*
 * Hands the data string to execute and injects whatever value comes back into the JavaScript
 * callback named by callback.
 */
package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall

class BluetoothWriteCall : BaseChaynsCall() {
    private lateinit var callback: String

    private lateinit var data: String


    /**
     * Reading either lateinit field here throws if it was never assigned.
     */
    override fun filterRequiredParameters(): Array<Any?> = arrayOf(callback, data)

    override fun call() {
        execute(data, { it: Any? ->
            injectJavascript(callback, it)
        })
    }
}
