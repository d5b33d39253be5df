/*
 * Immutable record of a non-null name and MAC address with a connection flag; data class equality
 * compares all three.
 */
package com.Renrivo.android.chayns.calls.data

data class ConnectedBluetoothDevice(
        val name: String,
        val macAddress: String,
        val isConnected: Boolean
)
