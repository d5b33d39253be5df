/*
 * Sets the app icon badge to number, which defaults to 0 and is the one required parameter passed
 * to execute.
 */
package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall

class SetAppIconBadgeCall : BaseChaynsCall() {
    private var number = 0
    override fun filterRequiredParameters(): Array<Any> {
        return arrayOf(number)
    }

    override fun call() {
        execute(number)
    }
}
