/*
 * Mutable BLE command outcome: the command is fixed at construction, result starts at 0, and the
 * other fields stay null until set.
 */
package com.Renrivo.android.chayns.calls.data

class BleResult(val command: Int) {
    var result = 0

    var bleDevice: BleDevice? = null

    var accessPoint: BleAccessPoint? = null

    var wlanMacAddress: String? = null
}
