/*
 * Reports, for each device part a page names, whether it is missing, off or on, as
 * GetAccessStateCall.DeviceStatus values.
 */
package com.Renrivo.android.slitte.manager

import android.app.Activity
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import android.nfc.NfcAdapter
import androidx.core.location.LocationManagerCompat
import com.Renrivo.android.chayns.calls.action.general.GetAccessStateCall.DeviceStatus

/**
 * Whether the device parts that a page asks about are there and switched on.
 */
object DeviceManager {

    /**
     * GetAccessStateCall.DeviceStatus values for the named parts (bluetooth, location, nfc,
     * camera; any case); other names get ERROR.
     */
    @JvmStatic
    fun checkDeviceStates(activity: Activity, fields: List<String>): HashMap<String, Int> {
        val states = HashMap<String, Int>()
        // Keys keep the caller's spelling, and only the match ignores case: "NFC" is stored under
        // "NFC". An empty list gives an empty map.
        fields.forEach { field ->
            states[field] = when (field.lowercase()) {
                "bluetooth" -> state((activity.getSystemService(Context.BLUETOOTH_SERVICE) as? BluetoothManager)?.adapter?.isEnabled)
                "location" -> state(activity.getSystemService(LocationManager::class.java)?.let { LocationManagerCompat.isLocationEnabled(it) })
                "nfc" -> state(NfcAdapter.getDefaultAdapter(activity)?.isEnabled)
                "camera" -> state(activity.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY).takeIf { it })
                else -> DeviceStatus.ERROR
            }.value
        }
        return states
    }

    /**
     * A null answer means the part or its service is absent. The camera check turns false into
     * null through takeIf, so a camera is reported as ENABLED or NOT_AVAILABLE, never DISABLED.
     */
    private fun state(enabled: Boolean?) = when (enabled) {
        null -> DeviceStatus.NOT_AVAILABLE
        true -> DeviceStatus.ENABLED
        false -> DeviceStatus.DISABLED
    }
}
