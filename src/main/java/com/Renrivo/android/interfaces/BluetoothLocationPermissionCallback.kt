package com.Renrivo.android.interfaces

import com.Renrivo.android.slitte.models.BluetoothLocationPermissionResultCode

/**
 * Interface used to notify the caller of the result of a bluetooth and location permission request.
 */
interface BluetoothLocationPermissionCallback {

    /**
     * Called with the result of the permission check.
     */
    fun onResponse(resultCode: BluetoothLocationPermissionResultCode)
}
