/*
 * Turns the outcome of an earlier permission request into one
 * BluetoothLocationPermissionResultCode for the wrapped callback. After a grant it checks the
 * location permission and, if activateLocation is set, asks the user to switch location on.
 * Results arrive asynchronously through nested lambdas, and each branch ends in exactly one
 * onResponse call.
 */
package com.Renrivo.android.slitte.manager

import android.app.Activity
import com.Renrivo.android.interfaces.BluetoothLocationPermissionCallback
import com.Renrivo.android.interfaces.PermissionCallback
import com.Renrivo.android.slitte.models.BluetoothLocationPermissionResultCode

class BluetoothLocationPermissionResultCallback(var activity: Activity, var activateLocation: Boolean, var callback: BluetoothLocationPermissionCallback) :
    PermissionCallback {

    override fun onGranted() {
        // A refusal at this step yields LocationDeclined rather than BluetoothDeclined, so the
        // caller can tell which step failed.
        PermissionManager.checkPermission(
            activity,
            PermissionManager.PERMISSIONS.LOCATION,
            true
        ) { isOn ->
            if (isOn) {
                // When activateLocation is false, holding the permission alone counts as Ok and
                // the user is not prompted.
                if (activateLocation) {
                    PermissionManager.activateLocationWithRequest(
                        activity
                    ) { allowed ->
                        if (allowed) {
                            callback.onResponse(BluetoothLocationPermissionResultCode.Ok)
                        } else {
                            callback.onResponse(BluetoothLocationPermissionResultCode.LocationDeclined)
                        }
                    }
                } else {
                    callback.onResponse(BluetoothLocationPermissionResultCode.Ok)
                }
            } else {
                callback.onResponse(BluetoothLocationPermissionResultCode.LocationDeclined)
            }
        }
    }

    /**
     * Denial of the first request ends the chain, and location is never checked.
     */
    override fun onDenied() {
        callback.onResponse(BluetoothLocationPermissionResultCode.BluetoothDeclined)
    }
}
