/*
 * Hands the call's id to execute, passing 0 when the id was never set.
 */
package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall

class UpdateChaynsIdAreaCall : BaseChaynsCall() {
    private var id = 0

    override fun call() {
        execute(id)
    }
}
