/*
 * Passes the enable flag, device-type filter, rationale message and a result callback to execute,
 * injecting whatever it delivers into JavaScript under the callback name. FindBleDevicesRetValue
 * is built either from a device list or from failure flags, and AirdentifyDevice holds one
 * device's values.
 */
package com.Renrivo.android.chayns.calls.action.general

import androidx.annotation.Keep
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall
import com.Renrivo.android.chayns.calls.data.BleError

import java.util.ArrayList

@Keep
class FindBleAirdentifyCall : BaseChaynsCall() {

    private var enable: Boolean = false

    /**
     * Filter for the device types that will be retrieved
     */
    private var filter: Int? = null

    /**
     * The rationale sheet message that will be shown before the app is going to ask for the permissions
     */
    private var rationaleMessage: String? = null

    private lateinit var callback: String

    override fun filterRequiredParameters(): Array<Any?> {
        return arrayOf(callback)
    }

    override fun call() {
        execute(enable, filter, { result: Any? -> injectJavascript(callback, result) }, rationaleMessage)
    }

    /**
     * Exactly one constructor runs, so either devices or error is set and the other stays null.
     */
    class FindBleDevicesRetValue {
        var devices: ArrayList<AirdentifyDevice>? = null
        var error: BleError? = null

        private var activateBluetooth: Boolean? = null
        private var phoneRestartNeed: Boolean? = null
        private var errorText: String? = null

        constructor(devices: ArrayList<AirdentifyDevice>?) {
            this.devices = devices
        }

        /**
         * The two permission flags go only into BleError, while the last three are kept both here
         * and in BleError.
         */
        constructor(locationPermissionsNeeded: Boolean?, bluetoothPermissionsNeeded: Boolean?, activateBluetooth: Boolean?, phoneRestartNeed: Boolean?, errorText: String?) {
            this.activateBluetooth = activateBluetooth
            this.phoneRestartNeed = phoneRestartNeed
            this.errorText = errorText
            error = BleError(locationPermissionsNeeded, bluetoothPermissionsNeeded, activateBluetooth, phoneRestartNeed, errorText)
        }
    }

    /**
     * strength, avgStrength, avgStrengthWeighted, proximity, os and accuracy are nullable, while
     * id, found and type are always present.
     */
    @Keep
    class AirdentifyDevice(private val id: String, private val found: Int, private val strength: Int?, private val avgStrength: Int?, private val avgStrengthWeighted: Int?, private val type: Int, private val proximity: Int?, private val os: Int?, private val accuracy: Float?)
}
