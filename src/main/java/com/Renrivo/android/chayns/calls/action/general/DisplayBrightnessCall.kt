/*
 * Forwards the nullable value to execute; it starts null and is the only field listed as required.
 */
package com.Renrivo.android.chayns.calls.action.general

import androidx.annotation.Keep
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall

@Keep
class DisplayBrightnessCall : BaseChaynsCall() {

    private var value: Int? = null

    override fun filterRequiredParameters(): Array<Any?> {
        return arrayOf(value)
    }

    override fun call() {
        execute(value)
    }
}
