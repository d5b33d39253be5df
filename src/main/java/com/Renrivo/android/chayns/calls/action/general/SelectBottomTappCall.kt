/*
 * Selects a bottom tapp by passing id, position and the screenOnly flag straight to execute, with
 * no required parameters declared.
 */
package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall

class SelectBottomTappCall : BaseChaynsCall() {
    private val id = -1
    private val position = -1
    private var screenOnly = false

    override fun call() {
        execute(id, position, screenOnly)
    }
}
