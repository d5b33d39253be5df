/*
 * Turns a listener for Bluetooth connection events on or off. Each reported device goes to
 * callback as a flat record of its name, MAC address, UUIDs, type and its paired and connected
 * flags. Both enabled and callback are listed as required.
 */
package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall
import com.Renrivo.android.chayns.calls.data.BluetoothDevice

import java.util.ArrayList

class BluetoothConnectionListenerCall : BaseChaynsCall() {
    private var enabled = false
    private lateinit var callback: String

    override fun filterRequiredParameters(): Array<Any?> {
        return arrayOf(enabled,callback)
    }

    override fun call() {
        // The field is read once here and passed to execute as it stands when call runs.
        val enabled = this.enabled

        execute(enabled) { objects ->
            if(objects is BluetoothDevice) {
                injectJavascript(callback, BluetoothConnectedResponse(objects))
            }
        }
    }

    private inner class BluetoothConnectedResponse internal constructor(_device: BluetoothDevice) {
        private val name: String?
        private val mac: String?
        private val uuids: ArrayList<String>?
        private val type: Int
        private val paired: Boolean
        private val connected: Boolean

        init {
            this.name = _device.name
            this.mac = _device.macAddress
            this.uuids = _device.uuids
            this.type = _device.type
            this.paired = _device.paired
            this.connected = _device.connected
        }
    }
}
