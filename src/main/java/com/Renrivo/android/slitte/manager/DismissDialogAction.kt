package com.Renrivo.android.slitte.manager

import com.Renrivo.android.helpers.NativeDialog

/**
 * Stateless singleton action that only dismisses the dialog and reports nothing to any callback.
 */
object DismissDialogAction : (NativeDialog) -> Unit {
    override fun invoke(dialog: NativeDialog) {
        dialog.dismiss()
    }
}
