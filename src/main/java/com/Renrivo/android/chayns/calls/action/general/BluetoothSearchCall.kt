/*
 * Starts or stops a Bluetooth search and streams its events to callback. Each result execute
 * delivers is matched by runtime type to one of three response classes. A device record copies
 * every field of BluetoothDevice. A finished scan carries only its flag. A pairing report holds
 * connection state, MAC address and name.
 */
package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall
import com.Renrivo.android.chayns.calls.data.BluetoothDevice
import com.Renrivo.android.chayns.calls.data.ConnectedBluetoothDevice

import java.util.ArrayList

class BluetoothSearchCall : BaseChaynsCall() {
    private var enabled: Boolean = false
    private lateinit var callback: String

    override fun filterRequiredParameters(): Array<Any?> {
        return arrayOf(enabled,callback)
    }

    override fun call() {
        // Read once when call runs and handed to execute as it stands.
        val enabled = this.enabled

        execute(enabled) { objects ->
            // A found device, the scan-finished flag or a paired device
            if (objects is BluetoothDevice) {
                injectJavascript(callback, BluetoothSearchCallResponse(objects))
            } else if (objects is Boolean) {
                injectJavascript(callback, BluetoothScanFinishedCallResponse(objects))
            } else if (objects is ConnectedBluetoothDevice) {
                injectJavascript(callback, BluetoothPairedCallResponse(objects))
            }
        }
    }

    private inner class BluetoothSearchCallResponse(_device: BluetoothDevice) {
        val name: String? = _device.name
        val mac: String? = _device.macAddress
        val uuids: ArrayList<String>? = _device.uuids
        val type: Int = _device.type
        val paired: Boolean = _device.paired
        val connected: Boolean = _device.connected
    }

    /**
     * Holds only the Boolean that execute delivered, unchanged.
     */
    private inner class BluetoothScanFinishedCallResponse(private val scanFinished: Boolean)

    /**
     * Unlike the device record, these fields are non-null Strings, so the ConnectedBluetoothDevice
     * must supply a MAC address and a name.
     */
    private inner class BluetoothPairedCallResponse(device: ConnectedBluetoothDevice) {
        var connectionOk: Boolean = device.isConnected
        var macAddress: String = device.macAddress
        var name: String = device.name
    }
}
