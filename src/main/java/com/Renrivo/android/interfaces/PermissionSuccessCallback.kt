package com.Renrivo.android.interfaces

/**
 * Called only when a permission request succeeded.
 */
interface PermissionSuccessCallback {
    fun onSuccess()
}
