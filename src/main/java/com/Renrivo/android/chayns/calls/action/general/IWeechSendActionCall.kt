/*
 * Sends actions for a booking by passing the booking and an IWeechActions set to execute, then
 * injecting each result into the JavaScript function named by callback. IWeechActions bundles
 * optional lock, light and disconnect values plus SDK settings for timeouts, scanning, matching
 * and queue size.
 */
package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall

class IWeechSendActionCall : BaseChaynsCall() {

    private lateinit var callback: String
    private lateinit var booking: IWeechBooking
    private lateinit var bikeActions: IWeechActions

    override fun filterRequiredParameters(): Array<Any?> {
        // All three values are required, and any lateinit one still unset makes this throw
        // UninitializedPropertyAccessException.
        return arrayOf(callback, booking, bikeActions)
    }

    override fun call() {
        execute(booking, bikeActions) {
            injectJavascript(callback, it)
        }
    }

    inner class IWeechActions {
        /**
         * Each action is nullable, so any field that is not supplied stays null.
         */
        val initSdk: IWeechSdkSettings? = null
        val lock: Boolean? = null
        val disconnect: Boolean? = null
        val light: Int? = null
    }

    inner class IWeechSdkSettings {
        val validateBookingUrl: String? = null
        val actionPauseMs: Int? = null
        val actionTimeoutMs: Int? = null
        val authenticationTimeoutMs: Int? = null
        val fallbackCommandExecutionTimeout: Int? = null
        val connectTimeoutMs: Int? = null
        val scanMode: Int? = null
        val scanTimeoutMs: Int? = null
        val maxCommandQueueSize: Int? = null
        val forceAuthentication: Boolean? = null
        val matchMode: Int? = null
    }

    /**
     * This booking has the same fields as the one in IWeechDataCall but is declared as a separate
     * inner type.
     */
    inner class IWeechBooking {
        val id: Long = 0

        val bleAuthKey: String? = null

        val bikeName: String? = null

        val beginTimestampMs: Long = 0

        val endTimestampMs: Long = 0
    }

    class IWeechActionResult(
        private val connectionState: Int,
        private val data: Any,
        private val bikeException: Any
    )
}
