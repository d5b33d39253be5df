/*
 * Passes a lock action request to execute and sends the result back to JavaScript. call hands over
 * the optional settings, the booking and the action set, then injects whatever result arrives into
 * the callback named by the caller. The nested classes describe the request shapes and a result
 * made of lock details, a progress stage and an error. Callback, booking and actions are lateinit,
 * so they must be set before either method runs.
 */
package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall

class BleLockActionCall : BaseChaynsCall() {

    private lateinit var callback: String
    private var settings: BleLockSettings? = null
    private lateinit var booking: BleLockBooking
    private lateinit var actions: BleLockActions

    /**
     * Reading callback, booking or actions here throws UninitializedPropertyAccessException if any
     * of them is still unset. Settings is left out, so it may stay null.
     */
    internal override fun filterRequiredParameters(): Array<Any?> {
        return arrayOf(callback, booking, actions)
    }

    /**
     * Callback is read only inside the lambda, when a result arrives.
     */
    override fun call() {
        execute(settings, booking, actions) { r ->
            injectJavascript(callback, r)
        }
    }

    /**
     * Every value is a nullable val that defaults to null, and no constructor sets any of them.
     */
    class BleLockSettings {
        val validateBookingUrl: String? = null
        val scanTimeoutMs: Int? = null
        val matchMode: Int? = null
        val scanMode: Int? = null
        val connectTimeoutMs: Int? = null
        val actionTimeoutMs: Int? = null
        val actionPauseMs: Int? = null
        val maxCommandQueueSize: Int? = null
        val onlineAuthTimeoutMs: Int? = null
        val forceAuthRequest: Boolean? = null

    }

    class BleLockBooking {
        val id: String? = null
        val lockId: String? = null
        val lockName: String? = null
        /**
         * Unlike the other fields, the time window defaults to 0 rather than null.
         */
        val beginTimestampMs: Long = 0
        val endTimestampMs: Long = 0
        val lockType: Int? = null
    }

    class BleLockActions {
        val bleAuthPassword: String? = null
        val bleAdminKey: String? = null
        val newBleAdminKey: String? = null
        val newBleAuthPassword: String? = null
        val newBleName: String? = null
        val requestStatus: Boolean? = null
        val newUnlockTime: Int? = null
        val setAutoUnlockOnLowBattery: Boolean? = null
        val setHardwareButtonActive: Boolean? = null

        val disconnect: Boolean? = null
        val unlock: Boolean? = null
    }

    /**
     * The constructor takes the ProgressType enum but keeps only its ordinal, so progressTypeEnum
     * is not stored as a property.
     */
    class BleLockActionResult(
        val lockInfos: ArrayList<BleLockInfos>?,
        val bleConnected: Boolean?,
        progressTypeEnum: ProgressType,
        val lockException: BleLockException?
    ) {
        /**
         * This exposes the enum's position as a number, so CONNECTED becomes 4 and ERROR becomes
         * 0. Reordering ProgressType or inserting constants into it changes these numbers.
         */
        val progressType = progressTypeEnum.ordinal

        enum class ProgressType {
            ERROR,
            SEARCHING,
            FOUND,
            CONNECTING,
            CONNECTED,
            COMMAND_EXECUTED
        }

        data class BleLockException(val exceptionType: Int, val message: String)

    }

    class RfidCardInfo(
        val index: Int,
        val cardNo: String,
        val name: String,
        val state: String,
    )

    class OpenedHistoryEntry(
        val time: Long,
        val timeStr: String,
        val openType: Int,
        val name: String,
    )

    class SavedFingerprint(
        val index: Int,
        val name: String,
    )

    /**
     * Unlike the request classes, every field here is a nullable var that starts at null, so any
     * field that is never assigned stays null in the result.
     */
    class BleLockInfos {
        var lockId: String? = null
        var lockName: String? = null
        var firmwareVersion: String? = null
        var revision: Byte? = null
        var vendorLockType: Byte? = null
        var pairingMode: Boolean? = null
        var antiTheftModeAuto: Boolean? = null
        var unlocked: Boolean? = null
        var thingLocked: Boolean? = null
        var timerCount: Int? = null
        var errorCode: Int? = null
        var unlockDuration: Int? = null
        var authOk: Boolean? = null
        var inverseDirection: Boolean? = null
        var learnedFingerprintCount: Int? = null
        var addedFingerprintIndex: Int? = null
        var unlockModeBleOnly: Boolean? = null
        var dualStateMode: Boolean? = null
        var learnedFingerprintStarted: Boolean? = null
        var cardList: List<RfidCardInfo>? = null
        var batVal: Byte? = null
        var openedHistory: List<OpenedHistoryEntry>? = null
        var fingerprintList: List<SavedFingerprint>? = null
        var batVoltage: Int? = null
        var autoUnlockOnLowBattery: Boolean? = null
    }
}
