/*
 * Describes a command as an integer code plus a target device id, with optional Wi-Fi or LAN
 * settings that callers attach after construction.
 */
package com.Renrivo.android.chayns.calls.data

class BleCommand {
    val command: Int
    var deviceId: Int = 0
    var wifiConfiguration: WifiConfiguration? = null
    var lanConfiguration: LanConfiguration? = null

    /**
     * When no device id is given, deviceId is set to -1.
     */
    constructor(command: Int) {
        deviceId = -1
        this.command = command
    }

    constructor(command: Int, deviceId: Int) {
        this.command = command
        this.deviceId = deviceId
    }

    class WifiConfiguration(
        var ssid: String,
        var security: Int,
        var key: String,
        var username: String,
        var password: String
    )

    class LanConfiguration(
        var isActiveDhcp: Boolean,
        var ipAddress: String?,
        var defaultGateway: String?,
        var dnsServer: String?,
        var subnetMask: String?
    )
}
