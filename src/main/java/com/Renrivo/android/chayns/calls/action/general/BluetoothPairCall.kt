/*
 * Passes an optional MAC address and the connect and unpairAll flags to execute. The Boolean
 * outcome reaches callback wrapped as operationSucceed.
 */
package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall

class BluetoothPairCall : BaseChaynsCall() {
    /**
     * Not listed as required, so execute may receive null here.
     */
    private var mac: String? = null
    private var connect = false
    private var unpairAll = false
    private lateinit var callback: String

    override fun filterRequiredParameters(): Array<Any?> {
        return arrayOf(callback,connect)
    }

    override fun call() {

        execute(mac, connect, unpairAll) { operationSucceed: Boolean ->
            injectJavascript(callback, DevicePairCallResponse(operationSucceed))
        }
    }

    internal data class DevicePairCallResponse(var operationSucceed: Boolean)
}
