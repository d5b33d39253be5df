/*
 * Dialog button action that reports true to the stored callback, then dismisses the dialog it was
 * given.
 */
package com.Renrivo.android.slitte.manager

import android.webkit.ValueCallback
import com.Renrivo.android.helpers.NativeDialog

class AcceptDialogAction(var callback: ValueCallback<Boolean>) : (NativeDialog) -> Unit {
    override fun invoke(dialog: NativeDialog) {
        callback.onReceiveValue(true)
        dialog.dismiss()
    }
}
