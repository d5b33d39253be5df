package com.Renrivo.android.interfaces

/**
 * Called only when a permission request succeeded.
 */
fun interface PermissionSuccessCallback {
    fun onSuccess()
}
