/*
 * Passes personId and isIncognito to execute; personId is lateinit and required, while isIncognito
 * defaults to false.
 */
package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall

class SwitchAccountCall : BaseChaynsCall() {
    private lateinit var personId: String
    private var isIncognito = false

    override fun filterRequiredParameters(): Array<Any?> = arrayOf(personId)

    override fun call() {
        execute(personId, isIncognito)
    }
}
