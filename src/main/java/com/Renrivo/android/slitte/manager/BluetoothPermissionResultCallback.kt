/*
 * Checks the Bluetooth permission after an earlier grant and, if asked, requests that Bluetooth be
 * turned on. Every outcome is reduced to a plain onGranted or onDenied on the wrapped callback.
 * Results come back asynchronously through nested lambdas, and every branch calls the callback
 * once.
 */
package com.Renrivo.android.slitte.manager

import android.app.Activity
import com.Renrivo.android.interfaces.PermissionCallback

class BluetoothPermissionResultCallback(var activity: Activity, var activateBluetooth: Boolean, var callback: PermissionCallback) : PermissionCallback {
    override fun onGranted() {
        PermissionManager.checkPermission(
            activity, PermissionManager.PERMISSIONS.BLUETOOTH, true, false, true
        ) { isOn ->
            if (isOn) {
                // When activateBluetooth is false, holding the permission alone counts as granted.
                if (activateBluetooth) {
                    BluetoothManager.getInstance().enableBluetoothWithRequest(
                        activity
                    ) { allowed ->
                        if (allowed) {
                            callback.onGranted()
                        } else {
                            callback.onDenied()
                        }
                    }
                } else {
                    callback.onGranted()
                }
            } else {
                callback.onDenied()
            }
        }

    }

    override fun onDenied() {
        callback.onDenied()
    }
}
