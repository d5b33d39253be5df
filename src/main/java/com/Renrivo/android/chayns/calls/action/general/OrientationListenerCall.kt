package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall
import com.Renrivo.android.chayns.calls.data.Gyroscope

class OrientationListenerCall : BaseChaynsCall() {

    /* The callback that sends the orientation information */
    private lateinit var callback: String

    /* Time between updates of orientation information */
    private var interval: Int = 0

    /* True if the orientation information should be sent continuously, false if just once */
    private var ongoing: Boolean = false

    /**
     * callback is the only required parameter. Every response the lambda receives is forwarded to
     * it unchanged.
     */
    override fun call() {
        execute(interval, ongoing) { response ->
            injectJavascript(callback, response)
        }
    }

    override fun filterRequiredParameters(): Array<Any?>? =
        arrayOf(callback)

    /**
     * Carries both forms: the gravity object plus the older integer constants taken from the enum
     * values, e.g. LANDSCAPE becomes 2.
     */
    class OrientationInfo (
        /* Current orientation - new */
        var gravity: Gyroscope,
        orientationEnum: Orientation,
        screenOrientationEnum: Orientation
    ) {
        /* Device's orientation constants - old */
        val orientation: Int = orientationEnum.value

        /* Screen orientation constants - old */
        val screenOrientation: Int = screenOrientationEnum.value
    }

    /**
     * These numbers are what OrientationInfo exposes, so changing one changes the reported
     * orientation. They start at 1, not 0.
     */
    enum class Orientation(val value:Int) {
        PORTRAIT(1), LANDSCAPE(2), REVERSE_PORTRAIT(3), REVERSE_LANDSCAPE(4);
    }
}
