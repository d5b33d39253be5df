/*
 * Groups three enums that give names to integer codes kept in value. Within each enum the codes
 * are distinct, so a value picks out exactly one entry.
 */
package com.Renrivo.android.chayns.calls.data

class Ble {
    enum class BleCommands(val value: Int) {
        SCAN_WIFI(1),
        CONNECT_WIFI(2),
        DISCONNECT_BLE(3),
        SET_CONNECTED(4),
        KEEP_ALIVE(5),
        SET_LAN_CONFIG(6)
    }

    enum class BleResults(val value: Int) {
        SCAN_WIFI_STATUS(1),
        SCAN_WIFI_RESULT(2),
        CONNECT_WIFI_STATUS(3),
        BLE_DEVICE_INFO(4),
        CONNECT_LAN_STATUS(5)
    }

    enum class BleStatus(val value: Int) {
        SCANNING(0),
        CONNECTED(1),
        DISCONNECTED(2),
        STOPPED(3),
        NO_LOCATION_PERMISSION(4)
    }
}
