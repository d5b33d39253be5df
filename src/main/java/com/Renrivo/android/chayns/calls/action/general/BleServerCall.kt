/*
 * Passes an on/off flag to execute and relays the result to a JavaScript callback. Before
 * relaying, it copies the status and the devices into a smaller response object. The companion
 * object holds default identifiers for a BLE service, characteristic and descriptor.
 */
package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall
import com.Renrivo.android.chayns.calls.data.BleDevice
import com.Renrivo.android.chayns.calls.data.BleServerResponse

class BleServerCall : BaseChaynsCall() {
    private var enabled = false
    private lateinit var callback: String
    override fun filterRequiredParameters(): Array<Any?> {
        // Enabled is a non-null Boolean that defaults to false, so only callback can be missing
        // here.
        return arrayOf(enabled, callback)
    }

    override fun call() {
        // The result is cast to BleServerResponse without a check, so any other type throws
        // ClassCastException.
        execute(enabled) { result ->
            val callResponse = result as BleServerResponse
            val bleServerCallResponse = BleServerCallResponse(callResponse)
            injectJavascript(callback, bleServerCallResponse)
        }
    }

    /**
     * Only bleStatus and devices are taken from the response. They are fixed once, at
     * construction.
     */
    private inner class BleServerCallResponse(callResponse: BleServerResponse) {
        private val bleStatus: Int
        private val bleDevices: List<BleDevice>?

        init {
            bleStatus = callResponse.bleStatus
            bleDevices = callResponse.devices
        }
    }

    enum class BleServerStatus(val value: Int) {
        ADVERTISING(0),
        STARTED(1),
        STOPPED(2);

    }

    companion object {
        /**
         * Default-UUID for BLE-Service
         */
        const val SERVICE_UUID = "00007a72-0000-1000-8000-00805f9b34fb"

        /**
         * Default-UUID for BLE-Characteristic
         */
        const val CHARACTERISTIC_UUID = "7a3e7a72-5bdb-405c-bc19-d4f5b13ab9b1"

        /**
         * Default-UUID for BLE-Descriptor
         */
        const val DISCRIPTOR_UUID = "00002902-0000-1000-8000-00805f9b34fb"
    }
}
