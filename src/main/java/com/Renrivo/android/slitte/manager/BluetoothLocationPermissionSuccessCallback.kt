/*
 * Adapts the three-way result to a success-only callback. onSuccess fires only for Ok, while
 * BluetoothDeclined and LocationDeclined are dropped, so the caller is never told of a failure.
 */
package com.Renrivo.android.slitte.manager

import com.Renrivo.android.interfaces.BluetoothLocationPermissionCallback
import com.Renrivo.android.interfaces.PermissionSuccessCallback
import com.Renrivo.android.slitte.models.BluetoothLocationPermissionResultCode

class BluetoothLocationPermissionSuccessCallback(private var callback: PermissionSuccessCallback) :
    BluetoothLocationPermissionCallback {

    override fun onResponse(resultCode: BluetoothLocationPermissionResultCode) {
        if (resultCode === BluetoothLocationPermissionResultCode.Ok) {
            callback.onSuccess()
        }
    }

}
