package com.Renrivo.android.interfaces

/**
 * The result of a permission request.
 */
interface PermissionCallback {
    fun onGranted()

    fun onDenied()
}
