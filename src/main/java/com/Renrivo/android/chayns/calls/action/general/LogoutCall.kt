/*
 * Triggers the logout through execute, with no parameters or callback.
 */
package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall

class LogoutCall : BaseChaynsCall() {

    override fun call() {
        execute()
    }
}
