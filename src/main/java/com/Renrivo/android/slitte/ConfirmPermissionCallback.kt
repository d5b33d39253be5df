/*
 * Handles the result of the permission confirm dialog by opening the phone settings through
 * PermissionManager for one button type only.
 */
package com.Renrivo.android.slitte

import com.Renrivo.android.helpers.webdialog.confirm.OnConfirmDialogResultCallback
import com.Renrivo.android.slitte.manager.PermissionManager

/**
 * Result callback for permission confirm dialog.
 */
class ConfirmPermissionCallback(private val activity: SlitteActivity) : OnConfirmDialogResultCallback {

    override fun onResult(confirmButtonType: Int) {
        // Any value other than 1 is ignored.
        if (confirmButtonType == 1) {
            PermissionManager.openPhoneSettings(activity, true)
        }
    }
}
