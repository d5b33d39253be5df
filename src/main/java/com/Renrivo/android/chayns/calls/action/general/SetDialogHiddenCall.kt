package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall

/**
 * [SetDialogHiddenCall] allows the user to set whether or not to hide the chayns<sup>®</sup> dialog
 * <p>
 * @param setDialogHidden Boolean that sets if the dialog should be hidden
 */
class SetDialogHiddenCall : BaseChaynsCall() {

    var setDialogHidden : Boolean = false

    /**
     * Sends false unless setDialogHidden was set beforehand, since that is its default.
     */
    override fun call() {
        execute(setDialogHidden)
    }
}
