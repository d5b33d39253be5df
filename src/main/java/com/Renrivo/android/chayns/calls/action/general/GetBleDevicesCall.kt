/*
 * Requests Bluetooth LE devices through execute, passing filter, and injects the result into the
 * JavaScript function named by callback. GetBleDevicesRetValue carries either a device list or an
 * error built from permission and state flags. AirdentifyDevice holds one device's readings.
 */
package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall
import com.Renrivo.android.chayns.calls.data.BleError

class GetBleDevicesCall : BaseChaynsCall() {
    private lateinit var callback: String
    /**
     * Null unless set, in which case execute receives null.
     */
    private var filter: Int? = null

    override fun call() {
        execute(filter) {
            injectJavascript(callback, it)
        }
    }

    class GetBleDevicesRetValue {
        var errorText: String? = null
        var error: BleError? = null
        var devices: ArrayList<AirdentifyDevice>? = null

        /**
         * Success form: errorText and error stay null.
         */
        constructor(devices: ArrayList<AirdentifyDevice>?) {
            this.devices = devices
        }

        /**
         * Error form: devices stays null, and the same errorText is stored both here and inside
         * the BleError.
         */
        constructor(locationPermissionsNeeded: Boolean?, bluetoothPermissionsNeeded: Boolean?, activateBluetooth: Boolean?, phoneRestartNeed: Boolean?, errorText: String?) {
            this.errorText = errorText
            error = BleError(locationPermissionsNeeded, bluetoothPermissionsNeeded, activateBluetooth, phoneRestartNeed, errorText)
        }
    }

    override fun filterRequiredParameters(): Array<Any?> = arrayOf(callback)

    /**
     * strength, the averages, proximity and accuracy are nullable, while id, found, type and os
     * are always present.
     */
    class AirdentifyDevice(
            private val id: String,
            private val found: Int,
            private val strength: Int?,
            private val avgStrength: Int?,
            private val avgStrengthWeighted: Int?,
            private val type: Int,
            private val proximity: Int?,
            private val os: Int,
            private val accuracy: Float?
    )
}
