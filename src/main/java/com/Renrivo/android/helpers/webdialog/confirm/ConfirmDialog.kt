/*
 * Confirm dialog request tagged with callType AlertConfirm, plus the Result shape its reply is
 * parsed into.
 */
package com.Renrivo.android.helpers.webdialog.confirm

import com.Renrivo.android.helpers.webdialog.DialogType

class ConfirmDialog(
    val title: String,
    val message: String,
    val buttons: Array<ConfirmButton>
) {
    val callType = DialogType.AlertConfirm

    class Result {
        var buttonType = -1
    }
}
