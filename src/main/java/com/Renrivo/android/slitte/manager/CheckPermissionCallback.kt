/*
 * Defers a PermissionManager.checkPermission call until an earlier request is granted, passing
 * along the same activity, permission, flag and optional callback. A denial reports false directly
 * instead.
 */
package com.Renrivo.android.slitte.manager

import android.app.Activity
import com.Renrivo.android.interfaces.PermissionCallback
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback

class CheckPermissionCallback(var activity: Activity, var permission: PermissionManager.PERMISSIONS, var allPermissionsRequired: Boolean, var callback: IValueCallback<Boolean>? ) : PermissionCallback {
    override fun onGranted() {
        PermissionManager.checkPermission(activity, permission, allPermissionsRequired, callback )
    }

    override fun onDenied() {
        // With a null callback, the denial is dropped silently.
        callback?.callback(false)
    }

}
