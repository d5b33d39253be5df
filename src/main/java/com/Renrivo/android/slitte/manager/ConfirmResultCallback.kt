/*
 * Maps a confirm dialog's button type to a Boolean. Only type 1 reports true, and any other value,
 * such as 0 or 2, reports false.
 */
package com.Renrivo.android.slitte.manager

import android.webkit.ValueCallback
import com.Renrivo.android.helpers.webdialog.confirm.OnConfirmDialogResultCallback

class ConfirmResultCallback(var callback: ValueCallback<Boolean>) : OnConfirmDialogResultCallback {

    override fun onResult(confirmButtonType: Int) {
        if (confirmButtonType == 1) {
            callback.onReceiveValue(true)
        } else {
            callback.onReceiveValue(false)
        }
    }
}
