/*
 * Forwards a screen-blinker request to execute with its enabled flag, pattern, count and color,
 * and injects each touch result into the page under the callback name. The lateinit callback must
 * be set before filterRequiredParameters or call reads it.
 */
package com.Renrivo.android.chayns.calls.action.general

import android.graphics.Point
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall
import com.Renrivo.android.chayns.calls.data.BlinkerTouchResult
import java.util.ArrayList

class ScreenBlinkerCall : BaseChaynsCall() {
    private lateinit var callback: String
    private var enabled = false
    private var pattern: ArrayList<Int>? = null
    private var count = 0
    private var color: String? = null

    override fun filterRequiredParameters(): Array<Any> {
        return arrayOf(callback)
    }

    override fun call() {
        execute(enabled, pattern, count, color) { blinkerTouchResult: BlinkerTouchResult ->
            injectJavascript(callback, ScreenBlinkerCallResponse(blinkerTouchResult))
        }
    }

    private inner class ScreenBlinkerCallResponse(touchResult: BlinkerTouchResult) {
        private val enabled: Boolean
        private val touchPoint: Point?

        init {
            // The enabled flag and touch point are copied once; the Point reference itself is
            // kept, so this response shares it with touchResult.
            enabled = touchResult.isEnabled
            touchPoint = touchResult.touchPoint
        }
    }
}
