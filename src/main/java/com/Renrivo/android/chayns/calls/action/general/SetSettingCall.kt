/*
 * Sends a key and a value to execute; both are lateinit and listed as required, so both must be
 * set before call runs.
 */
package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall

class SetSettingCall : BaseChaynsCall() {
    private lateinit var key: String
    private lateinit var value: String

    override fun filterRequiredParameters(): Array<Any?> = arrayOf(key, value)

    override fun call() {
        execute(key, value)
    }
}
