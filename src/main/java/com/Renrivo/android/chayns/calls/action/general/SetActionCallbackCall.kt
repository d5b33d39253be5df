/*
 * Registers a JavaScript callback for an action type. Both values are required, and any result
 * later handed to the lambda is injected under the callback name.
 */
package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall

class SetActionCallbackCall : BaseChaynsCall() {
    lateinit var callback: String
    lateinit var actionType: String
    override fun filterRequiredParameters(): Array<Any> {
        return arrayOf(callback, actionType)
    }

    override fun call() {
        execute({ any: Any? -> injectJavascript(callback, any) }, if ("mail" == actionType) ActionTypes.MAIL else ActionTypes.MAIL)
    }

    enum class ActionTypes {
        MAIL
    }
}
