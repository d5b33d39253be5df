/*
 * Holds a heater control request: setter values, get flags and connection switches. call() hands
 * the whole object to execute and injects each result into the JavaScript function named by
 * callback. HeaterControlResult, HeaterData and TempSensorData define what comes back. Enum values
 * in those results are reduced to ordinals, so the page receives plain integers.
 */
package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall
import java.util.ArrayList

class HeaterControlCall : BaseChaynsCall() {

    lateinit var callback: String
    val deviceId: String? = null

    val setHeatLevel: Int? = null
    val setMaxHeatTime: Int? = null
    val setTimeModeActivated: Boolean? = null
    val setMaxRoomTemperature: Double? = null
    val setAntiFreezeActivated: Boolean? = null
    val setAntiFreezeTemperature: Double? = null
    val setPassword = false
    val authType = 0
    val requestBody: Any? = null
    val qa = false
    val getHeatLevel = false
    val getMaxRoomTemperature = false
    val getMaxHeatTime = false
    val getFirmwareVersion = false
    val getAntiFreezeInfo = false
    val getTempSensorData = false
    val getSerialNumber = false
    val deactivateTemperatureSensor = false
    val multiSearch = false
    val disconnect = false

    /**
     * Only callback is listed as required, and because it is lateinit, reading it here before it
     * is set throws UninitializedPropertyAccessException.
     */
    internal override fun filterRequiredParameters(): Array<Any?> {
        return arrayOf(callback)
    }

    override fun call() {
        // Passing this rather than single fields sends every set, get and connection field along
        // in one object, and every result the lambda receives goes to callback.
        execute(
            this
        ) {
            injectJavascript(callback, it)
        }
    }

    class HeaterControlResult(
        val data: ArrayList<HeaterData?>?,
        val bleConnected: Boolean?,
        progressTypeEnum: ProgressType,
        val heaterException: HeaterException?
    ) {
        /**
         * Stored as the enum position, so CONNECTED becomes 4 and ERROR becomes 0; reordering
         * ProgressType changes the numbers the page receives.
         */
        val progressType: Int = progressTypeEnum.ordinal

        class HeaterException(val type: Int, val message: String?) {

        }

        enum class ProgressType {
            ERROR,
            SEARCHING,
            FOUND,
            CONNECTING,
            CONNECTED,
            COMMAND_EXECUTED
        }
    }

    class HeaterData {
        var heatLevel: Int? = null
        var heatMode: Int? = null
        var antiFreezeActivated: Boolean? = null
        var antiFreezeTemp: Double? = null
        var maxRoomTemp: Double? = null
        var maxHeatTime: Int? = null
        var firmwareVersion: String? = null
        var deviceId: String? = null
        var deviceName: String? = null
        var serialNumber: String? = null
        var tempSensor: TempSensorData? = null
    }

    class TempSensorData {
        var batVal: Int? = null
        var activated: Boolean? = null
        var currentTemp: Double? = null
        var currentHumidity: Double? = null
        var macAddress: String? = null
        var connected: Boolean? = null
    }
}
