/*
 * Asks execute for the PTR enabled state and injects it into the callback, wrapped in a response
 * object with a single enabled field.
 */
package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall

class IsPTREnabledCall : BaseChaynsCall() {
    private lateinit var callback: String

    override fun filterRequiredParameters(): Array<Any?> = arrayOf(callback)

    override fun call() {
        injectJavascript(callback, IsPTREnabledCallResponse(execute() as Boolean))
    }

    private inner class IsPTREnabledCallResponse(
        private val enabled: Boolean
    )
}
