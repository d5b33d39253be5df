/*
 * Calls execute with no parameters, only a result handler. A BluetoothDevice result goes to
 * callback as a record of its name, MAC address, UUIDs, type and its paired and connected flags.
 * Only callback must be assigned.
 */
package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall
import com.Renrivo.android.chayns.calls.data.BluetoothDevice

import java.util.ArrayList

class BluetoothGetConnectedDeviceCall : BaseChaynsCall() {
    private lateinit var callback: String

    override fun filterRequiredParameters(): Array<Any?> {
        return arrayOf(callback)
    }

    override fun call() {

        execute{ objects ->
            if (objects is BluetoothDevice) {
                injectJavascript(callback, BluetoothConnectedResponse(objects))
            }
        }
    }

    /**
     * The fields are assigned once in init from the device passed in and are never reassigned.
     */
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
