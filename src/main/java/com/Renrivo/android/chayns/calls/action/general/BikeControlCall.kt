/*
 * A page-facing action whose properties describe one bike request: nullable set values to write,
 * boolean get flags to read, plus connection options. call hands the whole object to execute and
 * injects each result under callback. Each result carries a ProgressType ordinal, an optional
 * BikeInfo list and an optional BikeException.
 */
package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall

/**
 * Controls a bike over BLE (see BikeControlFactory): the set/get flags become device actions, every
 * progress update goes to the callback as a BikeControlCallResult.
 */
class BikeControlCall : BaseChaynsCall() {

    lateinit var callback: String
    val bikeId: String = ""
    val authType = 0
    val requestBody: Any? = null
    val qa = false
    val multiSearchBikeType: Int? = null
    val disconnect = false

    /**
     * All set values default to null, and the get flags below all default to false.
     */
    val setSleepMode: Boolean? = null
    val unlock: Boolean? = null
    val lightMode: Int? = null
    val powerMode: Int? = null
    val region: Int? = null
    val shiftingMode: Int? = null
    val shiftingPoints: ShiftingPoints? = null
    val alarmEnabled: Boolean? = null

    val getModuleState = false
    val getUnlocked = false
    val getLightMode = false
    val getPowerMode = false
    val getRegion = false
    val getShiftingPoints = false
    val getShiftingMode = false
    val getMainBatteryInfo = false
    val getSubBatteryInfo = false
    val getDistance = false
    val getFirmwareInfo = false
    val getAlarmInfo = false

    /**
     * Only callback is required; because it is lateinit, reading it while unset throws
     * UninitializedPropertyAccessException.
     */
    internal override fun filterRequiredParameters(): Array<Any?> = arrayOf(callback)

    override fun call() {
        // execute gets this call and a lambda, and every value passed to the lambda is injected
        // under callback, so one call may answer many times.
        execute(this) {
            injectJavascript(callback, it)
        }
    }

    /**
     * A data class, so two instances with the same six values are equal; both the request and
     * BikeInfo use it.
     */
    data class ShiftingPoints(val upTwo: Int, val upThree: Int, val upFour: Int, val downThree: Int, val downTwo: Int, val downOne: Int)

    class BikeControlCallResult(
        val data: List<BikeInfo>?,
        val bleConnected: Boolean?,
        val progressType: Int,
        val bikeException: BikeException?
    ) {
        class BikeException(val type: Int, val message: String?)

        /**
         * Sent as the ordinal.
         */
        enum class ProgressType {
            /**
             * Ordinals run from ERROR 0 to COMMAND_EXECUTED 5, so CONNECTED is sent as 4.
             */
            ERROR,
            SEARCHING,
            FOUND,
            CONNECTING,
            CONNECTED,
            COMMAND_EXECUTED
        }

        /**
         * Every property is nullable and starts null, so an info carries only the values that were
         * set.
         */
        class BikeInfo {
            var bikeName: String? = null
            var bikeId: String? = null
            var bleAuthOk: Boolean? = null
            var unlocked: Boolean? = null
            var lightMode: Int? = null
            var powerMode: Int? = null
            var region: Int? = null
            var batVal: Int? = null
            var subBatVal: Int? = null
            var distance: Int? = null
            var batState: Int? = null
            var subBatState: Int? = null
            var alarmState: Int? = null
            var alarmMode: Int? = null
            var moduleState: Int? = null
            var shiftingMode: Int? = null
            var shiftingPoints: ShiftingPoints? = null
            var firmware: Firmware? = null

            class Firmware {
                var bike: String? = null
            }
        }
    }
}
