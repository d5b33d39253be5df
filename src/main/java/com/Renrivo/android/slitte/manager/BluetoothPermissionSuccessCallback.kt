/*
 * Adapts a permission result to a success-only callback. A grant calls onSuccess, and a denial is
 * ignored, so the caller gets no notification.
 */
package com.Renrivo.android.slitte.manager

import com.Renrivo.android.interfaces.PermissionCallback
import com.Renrivo.android.interfaces.PermissionSuccessCallback

class BluetoothPermissionSuccessCallback(private var callback: PermissionSuccessCallback) :
    PermissionCallback {

    override fun onGranted() {
        callback.onSuccess()
    }

    override fun onDenied() {
        // do nothing;
    }
}
