package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall

/**
 * Diese Methode schließt einen offenen Custom Modal Dialog
 */
class CloseDialogCall : BaseChaynsCall() {
    /**
     * There are no parameters, so this always executes unconditionally.
     */
    override fun call() {
        execute()
    }
}
