/*
 * Sends a device address and a set of optional power, unlock and drive state values to execute,
 * then returns the Int status it reports to the callback as a RideDeviceResponse.
 */
package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall

class RideDeviceActionCall : BaseChaynsCall() {

    private lateinit var callback: String
    private lateinit var address: String
    private lateinit var rideDeviceActions: RideDeviceActions

    override fun filterRequiredParameters(): Array<Any?> {
        // All three properties are lateinit, so reading one that was never assigned throws
        // UninitializedPropertyAccessException here.
        return arrayOf(callback, address, rideDeviceActions)
    }

    override fun call() {
        execute(address, rideDeviceActions) { it: Int ->
            injectJavascript(callback, RideDeviceResponse(it))
        }
    }

    private data class RideDeviceResponse(val status: Int)

    class RideDeviceActions {
        var power: Boolean? = null
            private set
        var unlock: Boolean? = null
            private set

        var driveState: Int? = null
            private set
    }
}
