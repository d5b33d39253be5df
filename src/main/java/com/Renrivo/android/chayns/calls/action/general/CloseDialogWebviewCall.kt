package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall

/**
 * Diese Methode kann benutzt werden um einen geöffneten Eingabemodus Dialog zu schließen und dessen Daten returnen
 */
class CloseDialogWebviewCall : BaseChaynsCall() {
    private lateinit var dialogResult: Any

    /**
     * Optional, and defaults to false. Only dialogResult is listed as required.
     */
    private var keepOpened = false


    override fun filterRequiredParameters(): Array<Any?> {
        return arrayOf(dialogResult)
    }

    override fun call() {
        execute(dialogResult, keepOpened)
    }
}
