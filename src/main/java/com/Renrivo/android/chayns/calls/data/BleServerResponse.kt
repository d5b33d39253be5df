/*
 * Data holder pairing a BLE status, default 0, with an optional device list that defaults to null.
 */
package com.Renrivo.android.chayns.calls.data

data class BleServerResponse(
        var bleStatus: Int = 0,
        var devices: List<BleDevice>? = null
)
