/*
 * Reports battery state to the web page: call() runs the base execute and passes its result to the
 * JavaScript function named by callback, which filterRequiredParameters lists as required.
 * BatteryInfo holds one reading and turns the plug type text into a fixed enum.
 */
package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall

class BatteryStatusCall : BaseChaynsCall() {

    private lateinit var callback: String

    override fun call() = execute { info ->
        injectJavascript(callback, info)
    }

    internal override fun filterRequiredParameters(): Array<Any?> = arrayOf(
        callback
    )

    class BatteryInfo(
        _plugType: String,
        _voltage: Float,
        _temperature: Float,
        _level: Int,
        _scale: Int,
        _chargingEnabled: Boolean,
        _current: Float,
        _status: String
    ) {

        private var plugType: PlugType = PlugType.NONE

        init {
            _plugType.let {
                // Case is ignored, so "usb" and "Usb" both give USB; any other text, such as "DC",
                // falls back to NONE, the same as the field's default.
                this.plugType = when {
                    it.equals("USB", ignoreCase = true) -> PlugType.USB
                    it.equals("AC", ignoreCase = true) -> PlugType.AC
                    it.equals("WIRELESS", ignoreCase = true) -> PlugType.WIRELESS
                    else -> PlugType.NONE
                }
            }
        }

        private val voltage: Float = _voltage
        private val temperature: Float = _temperature
        private val level: Int = _level
        private val scale: Int = _scale
        private val chargingEnabled: Boolean = _chargingEnabled
        private val current: Float = _current
        private val status: String = _status

        private enum class PlugType {
            USB, AC, WIRELESS, NONE
        }

        // Returns the instance itself, so it is never null despite the nullable type.
        val batteryInfo: BatteryInfo?
            get() = this
    }
}
