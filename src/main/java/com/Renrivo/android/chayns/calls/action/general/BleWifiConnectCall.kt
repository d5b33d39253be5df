/*
 * Sends a Wi-Fi connect request to execute: ssid, setupKey, a security mode and optional key,
 * username and password. Each response goes unchanged to the page's callback through
 * injectJavascript. ssid and setupKey must be assigned before either override runs, because
 * reading an unassigned lateinit property throws.
 */
package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall
import com.Renrivo.android.chayns.calls.data.BleAccessPoint
import com.Renrivo.android.chayns.calls.data.BleResult

class BleWifiConnectCall : BaseChaynsCall() {
    private lateinit var ssid: String
    private lateinit var setupKey: String
    /**
     * Defaults to 0 when the request leaves it out, and is passed to execute as it stands.
     */
    private var security = 0
    private var key: String? = null
    private var username: String? = null
    private var password: String? = null
    private var callback: String? = null
    override fun filterRequiredParameters(): Array<Any?> {
        return arrayOf<Any?>(ssid, setupKey)
    }

    override fun call() {
        execute(setupKey, ssid, security, key, username, password) { response -> this.injectJavascript(callback, response) }
    }

    /**
     * Values do not follow declaration order: CONNECTED is 5 although it is listed third. Look
     * entries up by value or name, not by ordinal.
     */
    enum class WifiStatus(val value: Int) {
        SCANNING(1), CONNECTING(2), CONNECTED(5), AUTHENTICATING(3), OBTAINING_IPADDR(4), DISCONNECTED(8);
    }

    class BleConnectWifiCallResponse(result: BleResult) {
        private val status: Int
        private val accessPoint: BleAccessPoint?

        init {
            status = result.result
            accessPoint = result.accessPoint
        }
    }

}
