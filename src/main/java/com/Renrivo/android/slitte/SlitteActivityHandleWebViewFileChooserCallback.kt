package com.Renrivo.android.slitte

import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient

class SlitteActivityHandleWebViewFileChooserCallback(
    private val activity: SlitteActivity,
    private val filePathCallback: ValueCallback<Array<Uri>>?,
    private val fileChooserParams: WebChromeClient.FileChooserParams
) :
    Function1<Boolean, Unit> {
    /**
     * Content selection starts only when permission is granted. On denial the pending file-path
     * callback is answered with no selection.
     */
    override fun invoke(isGranted: Boolean) {
        if (!isGranted) {
            filePathCallback?.onReceiveValue(null)
            return
        }
        activity.startSelectContentActivity(filePathCallback, fileChooserParams)
    }
}
