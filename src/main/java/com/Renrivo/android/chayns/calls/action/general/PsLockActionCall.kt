/*
 * Forwards a lock request, made of a booking window and a set of lock actions, to the inherited
 * execute. Whatever result comes back is sent to the JavaScript function named by callback. The
 * nested classes describe the request shape (booking, actions, admin and SDK settings) and the
 * result shape (per-lock state and an overall state code).
 */
package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall

class PsLockActionCall : BaseChaynsCall() {

    private lateinit var booking: PsLockBooking
    private lateinit var lockActions: PsLockActions
    private lateinit var callback: String

    /**
     * Reading a lateinit field that was never set throws UninitializedPropertyAccessException, so
     * this array can only be built once callback, booking and lockActions all hold values.
     */
    override fun filterRequiredParameters(): Array<Any> {
        return arrayOf(callback, booking, lockActions)
    }

    override fun call() {
        execute(booking, lockActions, { result: Any? ->
            injectJavascript(callback, result)
        })
    }

    /**
     * Being inner, each instance keeps a reference to its enclosing call and cannot be created
     * without one. Its vals stay fixed at their initial values for Kotlin code.
     */
    inner class PsLockBooking {
        val beginTimestampMs: Long = 0
        val endTimestampMs: Long = 0
        val lockName: String? = null
    }

    inner class PsLockActions {
        val unlock: Boolean? = null
        val unlockKey: String? = null
        val adminSettings: PsLockAdminSettings? = null
        val initSdk: PsLockSdkSettings? = null
    }

    inner class PsLockAdminSettings {
        val adminKey: String? = null
        val newAdminKey: String? = null
        val newUnlockKey: String? = null
        val newName: String? = null
        val newOpenTime: Int? = null
    }

    inner class PsLockSdkSettings {
        val validateBookingUrl: String? = null
        val scanTimeoutMs: Int? = null
        val scanMode: Int? = null
        val connectTimeoutMs: Int? = null
        val authenticationTimeoutMs: Int? = null
        val actionTimeoutMs: Int? = null
        val actionPauseMs: Int? = null
        val forceAuthentication: Boolean? = null
        val maxCommandQueueSize: Int? = null
        val matchMode: Int? = null
        val fallbackCommandExecutionTimeout: Int? = null
    }

    class PsLockActionStateResult(
        private val lockName: String,
        private val doorClosed: Boolean,
        private val locked: Boolean,
        private val batteryPercentage: Byte,
        private val openTime: Int)

    class PsLockActionResult(
        private val state: Int,
        private val lockInfos: ArrayList<PsLockActionStateResult>?,
        private val lockException: Any) {

        /**
         * Codes run from 1 to 5, so a state of 0 matches no constant.
         */
        enum class State(val value: Int) {
            SEARCHING(1),
            FOUND(2),
            CONNECTING(3),
            CONNECTED(4),
            COMMAND_EXCECUTED(5),

        }
    }
}
