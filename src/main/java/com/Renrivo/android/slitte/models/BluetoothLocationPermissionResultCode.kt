/*
 * Outcomes of a Bluetooth and location permission request, each with an integer numVal.
 */
package com.Renrivo.android.slitte.models

enum class BluetoothLocationPermissionResultCode(val numVal: Int) {
    Ok(0),
    BluetoothDeclined(1),
    LocationDeclined(2),
}
