/*
 * Runs the call by handing tappId, which starts at 0, to execute.
 */
package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall

class UpdateTappCall : BaseChaynsCall() {
    private var tappId = 0

    override fun call() {
        execute(tappId)
    }
}
