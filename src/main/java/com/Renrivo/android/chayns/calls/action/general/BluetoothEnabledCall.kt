/*
 * Queries the Bluetooth enabled state through execute and passes each BluetoothEnabledCallResponse
 * straight to callback. Only callback is required. interval, ongoing and getStatusChange fall back
 * to 0, false and false.
 */
package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall
import com.Renrivo.android.chayns.calls.data.BluetoothEnabledCallResponse

class BluetoothEnabledCall : BaseChaynsCall() {

    private var interval: Int = 0
    private var ongoing: Boolean = false
    private var getStatusChange: Boolean = false

    private lateinit var callback: String

    override fun filterRequiredParameters(): Array<Any?> {
        return arrayOf(callback)
    }

    override fun call() {
        execute(interval, ongoing, getStatusChange) { statusChangeCallResponse: BluetoothEnabledCallResponse -> injectJavascript(callback, statusChangeCallResponse) }
    }

}
