/*
 * A confirm dialog result callback that takes no action for any button type.
 */
package com.Renrivo.android.slitte.scanner.views

import com.Renrivo.android.helpers.webdialog.confirm.OnConfirmDialogResultCallback

class ScanImageResultCallback : OnConfirmDialogResultCallback {
    override fun onResult(confirmButtonType: Int) {}
}
