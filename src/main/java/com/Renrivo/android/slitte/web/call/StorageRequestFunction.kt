/*
 * Turns a storage permission result into a status code for the callback. On a denial it checks the
 * rationale state on the factory's activity and can then open the app info screen.
 */
package com.Renrivo.android.slitte.web.call

import androidx.core.app.ActivityCompat

/**
 * Implements (Boolean) -> Unit, so it can be passed wherever a plain permission-result lambda is
 * expected.
 */
internal class StorageRequestFunction(
    private val callback: (Int) -> Unit,
    private val factory: ChaynsUIFactory,
    private val showAppInfo: Boolean
) : (Boolean) -> Unit {
    /**
     * Result codes (CheckStoragePermissionCall.STATUS_TYPE): granted gives 1; denied gives 3 when
     * neither storage permission needs a rationale (never ask again), else 2.
     */
    override fun invoke(granted: Boolean) {
        if (!granted) {
            // Both rationale checks use factory.webView.activity, so they read that activity's
            // current permission state.
            val shouldShowRequestPermissionRationaleRead =
                ActivityCompat.shouldShowRequestPermissionRationale(
                    factory.webView.activity,
                    android.Manifest.permission.READ_EXTERNAL_STORAGE
                )

            val shouldShowRequestPermissionRationaleWrite =
                ActivityCompat.shouldShowRequestPermissionRationale(
                    factory.webView.activity,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                )

            // Example: read false and write true gives 2, because one permission still wants a
            // rationale; only both false gives 3.
            if (!shouldShowRequestPermissionRationaleRead && !shouldShowRequestPermissionRationaleWrite) {
                callback.invoke(3)
            } else {
                callback.invoke(2)
            }

            // App info opens only after the callback has its code, and only on denial; a grant
            // never opens it, whatever showAppInfo holds.
            if (showAppInfo) {
                factory.showAppInfo()
            }
        } else {
            callback.invoke(1)
        }
    }
}
