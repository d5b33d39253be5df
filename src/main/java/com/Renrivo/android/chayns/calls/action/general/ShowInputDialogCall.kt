/*
 * Passes a ShowDialogCall.Dialog to execute and forwards the handler's response unchanged to the
 * script callback. DialogInputResponse pairs a button type int with optional text.
 */
package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall

class ShowInputDialogCall : BaseChaynsCall() {
    private lateinit var dialog: ShowDialogCall.Dialog
    private lateinit var callback: String

    override fun filterRequiredParameters(): Array<Any?> {
        return arrayOf(dialog, callback)
    }

    override fun call() {
        execute(dialog) { response ->
            injectJavascript(callback, response)
        }
    }

    open class DialogInputResponse(
        val buttonType: Int,
        val text: String?
    )

}
