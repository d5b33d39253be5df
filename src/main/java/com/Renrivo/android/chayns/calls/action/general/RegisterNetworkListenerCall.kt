/*
 * Registers for network information, with ongoing passed as a flag, and injects every value the
 * lambda receives into the callback.
 */
package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall

class RegisterNetworkListenerCall : BaseChaynsCall() {

    private var ongoing: Boolean = false
    private lateinit var callback: String

    override fun filterRequiredParameters(): Array<Any> {
        return arrayOf(callback)
    }

    override fun call() {
        execute(ongoing, { networkInfo: Any? -> injectJavascript(callback, networkInfo) })
    }

    /**
     * type is private, yet as a data-class constructor property it still takes part in equals,
     * hashCode and toString.
     */
    data class NetworkInfo(
        private val type: Int,
        val isConnected: Boolean
    )
}
