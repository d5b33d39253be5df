/*
 * Passes the beacon's mac, major and minor ids, scan duration and new transmit power to execute,
 * and injects each response into the required callback.
 */
package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall

class SetBeaconTxPowerCall : BaseChaynsCall() {
    private lateinit var callback: String
    private var mac: String?= null
    private var majorId = 0
    private var minorId = 0
    private var scanDuration = 0
    private var newTxPower = 0

    override fun filterRequiredParameters(): Array<Any> {
        return arrayOf(callback)
    }

    override fun call() {
        execute({ response: Any? -> injectJavascript(callback, response) }, mac, majorId, minorId, scanDuration, newTxPower)
    }

    /**
     * This is a plain data holder, not a Throwable, so it travels inside SetBeaconTxPowerResult
     * instead of being thrown.
     */
    class SetBeaconTxPowerException(
        val type: Int,
        val message: String)

    enum class ProgressType(val value: Int) {
        ERROR(0),
        CHECK_AUTH(1),
        SEARCHING(2),
        FOUND(3),
        CONNECTING(4),
        CONNECTED(5),
        COMMAND_FINISHED(100)
    }

    class SetBeaconTxPowerResult(progressType: ProgressType? = null, var exception: SetBeaconTxPowerException? = null) {
        /**
         * The enum's own value is sent rather than its ordinal, so COMMAND_FINISHED gives 100.
         * Without a progress type, this stays null.
         */
        val progressType: Int? = progressType?.value
    }
}
