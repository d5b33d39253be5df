/*
 * Reports the auto login result to execute as the public enabled flag, which is false unless set.
 */
package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall

class NotifyAutoLoginResult : BaseChaynsCall() {
    var enabled = false

    override fun filterRequiredParameters(): Array<Any?> = arrayOf(enabled)

    override fun call() {
        execute(enabled)
    }
}
