/*
 * Invokes the inherited execute with no arguments and registers no JavaScript callback.
 */
package com.Renrivo.android.chayns.calls.action.payment

import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall

class ClearSumupTerminalSettingsCall : BaseChaynsCall() {
    override fun call() {
        execute()
    }
}
