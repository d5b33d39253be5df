/*
 * Hands the booking, a list of bike status strings and the getStateUpdates flag to execute,
 * injecting each result into the JavaScript function named by callback. IWeechDataResult carries a
 * numeric connection state plus untyped data and exception values.
 */
package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall

class IWeechDataCall : BaseChaynsCall() {

    private lateinit var callback: String
    /**
     * Starts as an empty array rather than null.
     */
    private val bikeStatus = emptyArray<String>()
    private lateinit var booking: IWeechBooking
    private val getStateUpdates = false

    override fun filterRequiredParameters(): Array<Any?> {
        return arrayOf(callback, booking)
    }

    override fun call() {
        execute(booking, bikeStatus, getStateUpdates) {
            injectJavascript(callback, it)
        }
    }

    inner class IWeechBooking {
        val id: Long = 0

        val bleAuthKey: String? = null

        val bikeName: String? = null

        val beginTimestampMs: Long = 0

        val endTimestampMs: Long = 0
    }

    class IWeechDataResult(
        private val connectionState: Int,
        private val data: Any,
        private val bikeException: Any
    )
}
