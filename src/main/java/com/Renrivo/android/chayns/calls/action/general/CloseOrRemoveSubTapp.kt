package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall

/**
 * Diese Methode schließt oder löscht ein SubTapp
 */
class CloseOrRemoveSubTapp : BaseChaynsCall() {
    private var tappID: Int? = null

    /**
     * true wenn das SubTapp geschlossen werden soll
     */
    private var close: Boolean = false

    /**
     * true wenn das SubTapp gelöscht werden soll
     */
    private var remove: Boolean = false


    override fun filterOptionalRequiredParameters(): Array<Any?> {
        return arrayOf(close, remove)
    }

    override fun call() {
        // The argument order is remove, close, tappID, which is not the declaration order. tappID
        // may be null.
        execute(remove, close, tappID)
    }
}
