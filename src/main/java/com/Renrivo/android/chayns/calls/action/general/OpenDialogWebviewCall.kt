/*
 * Opens a dialog through execute with display flags, an optional external URL and the required
 * dialogContent. It injects the value the dialog closes with into callback.
 */
package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall

/**
 * Open a dialog that contains either an external page or custom content
 */
class OpenDialogWebviewCall : BaseChaynsCall() {

    private var showTabbar: Boolean = false
    private var blur: Boolean = false
    private var fixOrientation: Boolean = false
    private var externalDialogUrl: String? = null
    private lateinit var dialogContent: Any
    private var callback: String? = null

    /**
     * dialogContent is listed as the only required parameter.
     */
    override fun filterRequiredParameters(): Array<Any?> {
        return arrayOf(dialogContent)
    }

    override fun call() {
        execute({ closeValue: Any? ->
            if (closeValue != null) {
                injectJavascript(callback, closeValue)
            }
        }, showTabbar, blur, fixOrientation, externalDialogUrl, dialogContent)
    }
}
