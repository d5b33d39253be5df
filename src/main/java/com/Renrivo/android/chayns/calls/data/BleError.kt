/*
 * Carries nullable flags for needed permissions, Bluetooth activation and restart, plus error
 * text.
 */
package com.Renrivo.android.chayns.calls.data

class BleError (var locationPermissionsNeeded:Boolean?, var bluetoothPermissionsNeeded:Boolean?, var activateBluetooth:Boolean?, var phoneRestartNeed:Boolean?, var errorText:String?)
