/*
 * Dialog accept action that records the location grant through ProminentDisclosureUtil, then
 * reports true to the callback and dismisses the dialog.
 */
package com.Renrivo.android.slitte.manager

import android.webkit.ValueCallback
import com.Renrivo.android.helpers.NativeDialog
import com.Renrivo.android.slitte.util.ProminentDisclosureUtil

class ShowDetailsAcceptAction(var callback: ValueCallback<Boolean>) : (NativeDialog) -> Unit {
    override fun invoke(dialog: NativeDialog) {
        ProminentDisclosureUtil.saveLocationGranted()
        callback.onReceiveValue(true)
        dialog.dismiss()
    }
}
