/*
 * Takes no parameters; call just runs execute with no arguments.
 */
package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall

class ChaynsLocationBrowserLoginCall : BaseChaynsCall() {

    override fun call() {
        execute()
    }
}
