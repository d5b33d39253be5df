/*
 * A labelled dialog button whose integer type is echoed back as ConfirmDialog.Result.buttonType.
 */
package com.Renrivo.android.helpers.webdialog.confirm

class ConfirmButton(
    val text: String,
    val buttonType: Int
) {
    companion object ButtonType {
        const val negative = 0
        const val positive = 1
        const val cancel = -1
    }
}
