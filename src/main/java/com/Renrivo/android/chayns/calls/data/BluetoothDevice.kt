/*
 * Device record whose name, address and connected state can change later, while uuids, type and
 * paired stay fixed.
 */
package com.Renrivo.android.chayns.calls.data

import java.util.ArrayList

class BluetoothDevice(
        var name: String?,
        var macAddress: String?,
        val uuids: ArrayList<String>?,
        val type: Int,
        val paired: Boolean,
        var connected: Boolean)
