/*
 * Starts or stops a Wi-Fi scan through execute and reports each result to callback. The payload is
 * chosen by the runtime type of what execute delivers. Only enabled is returned as required, so
 * setupKey may reach execute as null.
 */
package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall
import com.Renrivo.android.chayns.calls.data.BleAccessPoint
import com.Renrivo.android.chayns.calls.data.BleResult

class BleWifiScanCall : BaseChaynsCall() {
    private var enabled = false
    private var setupKey: String? = null
    private var callback: String? = null
    override fun filterRequiredParameters(): Array<Any?> {
        return arrayOf(enabled)
    }

    override fun call() {
        execute(enabled, setupKey) { `object` ->
            // An Int result is a plain scan status
            if (`object` is BleResult) {
                injectJavascript(callback, BleWifiScanCallResponse(`object`))
            } else if (`object` is Int) {
                injectJavascript(callback, BleWifiScanStatusCallResponse(`object`))
            }
        }
    }

    internal enum class ScanStatus(val value: Int) {
        /**
         * Here values 0 to 3 match declaration order, so ordinal and value agree.
         */
        SCANNING(0), FINISHED(1), SERVEROFF(2), NODEVICE(3);
    }

    inner class BleWifiScanCallResponse(result: BleResult) {
        private val accessPoint: BleAccessPoint?
        private val wlanMacAddress: String?
        private val wifiScanStatus: Int

        /**
         * Copies the three BleResult fields when the response is built, and the status is read
         * from result.result.
         */
        init {
            accessPoint = result.accessPoint
            wlanMacAddress = result.wlanMacAddress
            wifiScanStatus = result.result
        }
    }

    private data class BleWifiScanStatusCallResponse(val wifiScanStatus: Int)
}
