/*
 * Asks execute for a Boolean outcome and injects it into JavaScript under the callback name.
 */
package com.Renrivo.android.chayns.calls.action.general

import androidx.annotation.Keep
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall

@Keep
class EnableBluetoothCall : BaseChaynsCall() {

    private lateinit var callback: String

    override fun filterRequiredParameters(): Array<Any?> {
        return arrayOf(callback)
    }

    override fun call() {
        // Wrapping the flag in EnableBluetoothCallResponse sends an object with an enabled field
        // instead of a bare Boolean.
        execute { enabled: Boolean -> injectJavascript(callback, EnableBluetoothCallResponse(enabled)) }
    }

    @Keep
    private data class EnableBluetoothCallResponse(val enabled: Boolean)
}
