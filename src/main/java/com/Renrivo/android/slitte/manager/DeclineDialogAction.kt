package com.Renrivo.android.slitte.manager

import android.webkit.ValueCallback
import com.Renrivo.android.helpers.NativeDialog

/**
 * Dialog button action that reports false to the stored callback, then dismisses the dialog it was
 * given.
 */
class DeclineDialogAction(var callback: ValueCallback<Boolean>) : (NativeDialog) -> Unit {
    override fun invoke(dialog: NativeDialog) {
        callback.onReceiveValue(false)
        dialog.dismiss()
    }
}
