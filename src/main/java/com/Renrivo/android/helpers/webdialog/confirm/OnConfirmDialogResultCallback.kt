package com.Renrivo.android.helpers.webdialog.confirm

/**
 * Hears which button of a confirm web dialog was pressed (a ConfirmButton type).
 */
interface OnConfirmDialogResultCallback {
    fun onResult(confirmButtonType: Int)
}
