/*
 * Parameterless action; call simply runs execute without arguments.
 */
package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall

class SilentFacebookConnectCall : BaseChaynsCall() {

    override fun call() {
        execute()
    }
}
