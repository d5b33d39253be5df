/*
 * Injects each execute result into JavaScript under the callback name; DeviceStateInfo is a
 * container of six Float values.
 */
package com.Renrivo.android.chayns.calls.action.general

import androidx.annotation.Keep
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall

@Keep
class DeviceStateCall : BaseChaynsCall() {

    private lateinit var callback: String

    override fun filterRequiredParameters(): Array<Any?> {
        return arrayOf(callback)
    }

    override fun call() {
        execute { result -> injectJavascript(callback, result) }
    }

    class DeviceStateInfo(
            private val memTotal: Float,
            private val memFree: Float,
            private val memCached: Float,
            private val swapTotal: Float,
            private val swapFree: Float,
            private val cpuUsage: Float) {

        /**
         * Returns the instance itself, the only public access to the six private values.
         */
        val deviceStateInfo: DeviceStateInfo
            get() = this
    }
}
