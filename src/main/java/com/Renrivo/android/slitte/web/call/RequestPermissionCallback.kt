/*
 * Turns the permission outcome into one Boolean call: true when granted, false when denied.
 */
package com.Renrivo.android.slitte.web.call

import com.Renrivo.android.interfaces.PermissionCallback

class RequestPermissionCallback(
    private val callback: (Boolean) -> Unit
) : PermissionCallback {
    override fun onGranted() {
        callback.invoke(true)
    }

    override fun onDenied() {
        callback.invoke(false)
    }
}
