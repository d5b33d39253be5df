package com.Renrivo.android.slitte.manager

import android.webkit.ValueCallback
import com.Renrivo.android.helpers.webdialog.confirm.OnConfirmDialogResultCallback
import com.Renrivo.android.slitte.util.ProminentDisclosureUtil

class LocationDisclosureConfirmCallback(var callback: ValueCallback<Boolean>) : OnConfirmDialogResultCallback {

    override fun onResult(confirmButtonType: Int) {
        // Only button type 1 saves the grant and reports true; any other button reports
        // false.
        when (confirmButtonType) {
            1 -> {
                ProminentDisclosureUtil.saveLocationGranted()
                callback.onReceiveValue(true)
            }
            else -> {
                callback.onReceiveValue(false)
            }
        }
    }

}
