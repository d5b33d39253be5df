/*
 * Controls a plug device by passing a booking, a booking validation URL and switch, countdown,
 * power consumption and disconnect options to execute, which reports back through a lambda that
 * injects each value into the JavaScript callback. Results take the shape of
 * MokoPlugControlResult, which holds a progress code, an optional exception and a list of
 * MokoPlugInfo entries that can carry countdown details.
 */
package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall

class MokoPlugControlCall : BaseChaynsCall() {
    private var booking: MokoPlugBooking? = null

    private var validateBookingUrl: String? = null

    private lateinit var callback: String

    private var setSwitchState: Boolean? = null

    private var setSwitchStateAfterBoot: Int? = null

    private var getPowerConsumption = false

    private var countdownTime: Int? = null

    private var disconnect = false

    override fun filterRequiredParameters(): Array<Any?> {
        return arrayOf(callback)
    }

    override fun call() {
        // The callback lambda comes first here and the options follow as positional arguments, so
        // their order decides which value each parameter gets.
        execute(
                { it: Any? -> injectJavascript(callback, it) },
                booking,
                validateBookingUrl,
                setSwitchState,
                setSwitchStateAfterBoot,
                countdownTime,
                getPowerConsumption,
                disconnect
        )
    }

    class MokoPlugControlResult {
        var exception: MokoPlugException? = null
            set(exception) {
                // Assigning a non-null exception also sets progressType to ERROR's value 0;
                // assigning null leaves progressType as it was.
                field = exception
                if (exception != null) {
                    setProgressType(ProgressType.ERROR)
                }
            }

        /**
         * Holds the enum's value rather than its ordinal, for example CONNECTED stores 4 and
         * COMMAND_FINISHED stores 100; only setProgressType and the exception setter change it.
         */
        var progressType: Int? = null
            private set
        var mokoPlugInfos = ArrayList<MokoPlugInfo>()

        fun addMokoPlugInfo(mokoPlugInfo: MokoPlugInfo) {
            mokoPlugInfos.add(mokoPlugInfo)
        }

        /**
         * Clears only the plug list; exception and progressType keep their values.
         */
        fun reset() {
            mokoPlugInfos.clear()
        }

        fun setProgressType(progressType: ProgressType) {
            this.progressType = progressType.value
        }

        enum class ProgressType(val value: Int) {
            ERROR(0),
            SEARCHING(1),
            FOUND(2),
            CONNECTING(3),
            CONNECTED(4),
            COMMAND_FINISHED(100)
        }

        class MokoPlugException(
                val type: Int,
                val message: String
        )

        class MokoPlugInfo {
            var countdown: CountdownInformation? = null
            var mac: String? = null
            var name: String? = null
            var consumption: Double? = null
            var current: Double? = null
            var voltage: Double? = null
            var switchState: Boolean? = null
            var switchStateAfterBoot: Int? = null
            var overloadState: Boolean? = null
            var bleConnected: Boolean? = null
        }

        class CountdownInformation {
            var value: Int? = null
            var remaining: Int? = null
            var enabled: Boolean? = null
        }
    }

    internal class MokoPlugBooking {
        val id: String? = null
        val beginTimestampMs: Long = 0
        val endTimestampMs: Long = 0
        val deviceName: String? = null
        val deviceMac: String? = null
    }
}
