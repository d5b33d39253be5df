/*
 * Models a Wi-Fi access point with a name, a signal level, a connection flag and a security code.
 * The code is either given directly or derived from a capabilities string. Derivation searches the
 * string case-insensitively, using the default locale, for protocol names and maps the match onto
 * a securityProtocol value.
 */
package com.Renrivo.android.chayns.calls.data

import java.util.Locale

class BleAccessPoint {
    
    val SSID: String
    val level: Int
    var security: Int = 0
        private set
    var connected: Boolean = false
    
    /**
     * Takes the security code exactly as given, without checking it against securityProtocol.
     */
    constructor(SSID: String, security: Int, level: Int, connected: Boolean) {
        this.SSID = SSID
        this.level = level
        this.security = security
        this.connected = connected
    }
    
    /**
     * When capabilities is null, security keeps its initial 0, which is FREE.
     */
    constructor(SSID: String, capabilities: String?, level: Int, connected: Boolean) {
        this.SSID = SSID
        this.level = level
        this.connected = connected
        if (capabilities != null) {
            security = getSecurity(capabilities)
        }
    }
    
    /**
     * True only if no WEP or WPA substring appears. For example, "[ESS]" gives true, while
     * "[WPA2-PSK-CCMP][ESS]" gives false.
     */
    fun isFree(capabilities: String): Boolean {
        return !(isWEP(capabilities) || isWPA(capabilities) || isWPA2(capabilities))
    }
    
    private fun isWPA(capabilities: String?): Boolean {
        val locale = Locale.getDefault()
        return capabilities!!.lowercase(locale).contains(WPA.lowercase(locale))
    }
    
    private fun isWPA2(capabilities: String?): Boolean {
        if (capabilities == null) return false
        val locale = Locale.getDefault()
        return capabilities.lowercase(locale).contains(WPA2.lowercase(locale))
    }

    private fun isWEP(capabilities: String?): Boolean {
        if (capabilities == null) return false
        val locale = Locale.getDefault()
        return capabilities.lowercase(locale).contains(WEP.lowercase(locale))
    }
    
    private fun isWPA2EAP(capabilities: String?): Boolean {
        if (capabilities == null) return false
        val locale = Locale.getDefault()
        return capabilities.lowercase(locale).contains(WPA2EAP.lowercase(locale))
    }
    
    /**
     * The checks run from weakest to strongest, and each match overwrites the previous one.
     * Because "WPA2" contains "WPA", "[WPA2-PSK-CCMP]" first matches WPA (1) and then WPA2,
     * returning 2. "[WPA2-EAP-CCMP]" goes on to 4, and "[WEP][WPA]" ends at 1.
     */
    fun getSecurity(capabilities: String): Int {
        var security = securityProtocol.FREE.value

        if (isWEP(capabilities)) {
            security = securityProtocol.WEP.value
        }
        if (isWPA(capabilities)) {
            security = securityProtocol.WPA.value
        }
        if (isWPA2(capabilities)) {
            security = securityProtocol.WPA2.value
        }
        if (isWPA2EAP(capabilities)) {
            security = securityProtocol.WPA2EAP.value
        }
        return security
    }

    /**
     * These numeric values are what security stores and what getSecurity returns.
     */
    enum class securityProtocol(val value: Int) {
        FREE(0),
        WPA(1),
        WPA2(2),
        WEP(3),
        WPA2EAP(4)
    }

    companion object {
        private const val WPA = "WPA"
        private const val WPA2 = "WPA2"
        private const val WEP = "WEP"
        private const val WPA2EAP = "WPA2-EAP"
    }
}
