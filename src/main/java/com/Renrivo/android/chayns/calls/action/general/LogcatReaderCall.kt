/*
 * Passes the enabled flag to execute; the flag starts as null and is the only required parameter.
 */
package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall

class LogcatReaderCall : BaseChaynsCall() {

    private var enabled: Boolean? = null

    override fun filterRequiredParameters(): Array<Any?> {
        return arrayOf(enabled)
    }

    override fun call() {
        execute(enabled)
    }
}
