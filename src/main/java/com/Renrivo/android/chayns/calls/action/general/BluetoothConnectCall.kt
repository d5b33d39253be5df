/*
 * Opens or closes a Bluetooth connection to the device at mac, with an optional uuid and
 * heartbeat. The outcome reaches callback wrapped as isConnected.
 */
package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall

class BluetoothConnectCall : BaseChaynsCall() {
    private lateinit var callback: String
    private var mac: String? = null
    private var uuid: String? = null
    private var heartbeat: String? = null
    private var connect = false

    override fun filterRequiredParameters(): Array<Any?> {
        return arrayOf(callback, mac, connect)
    }

    override fun call() {
        // A fixed UUID fills in when the request gave none, so execute never receives a null uuid.
        if (uuid == null) {
            uuid = "00001101-0000-1000-8000-00805f9b34fb"
        }
        execute(mac, uuid, heartbeat, connect) { isConnected: Boolean ->
            injectJavascript(callback, DeviceConnectCallResponse(isConnected))
        }
    }

    internal data class DeviceConnectCallResponse(val isConnected: Boolean)
}
