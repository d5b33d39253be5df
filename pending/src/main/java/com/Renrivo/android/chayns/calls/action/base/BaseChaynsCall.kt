package com.Renrivo.android.chayns.calls.action.base

import com.Renrivo.android.chayns.calls.ChaynsCallInterface
import com.Renrivo.android.chayns.calls.processing.InitOnceProperty

abstract class BaseChaynsCall {
    var chaynsCallExecute: (Array<out Any?>) -> Any? by InitOnceProperty()
    var handler: ChaynsCallInterface by InitOnceProperty()
    var addJSONParam: Any? = null

    abstract fun call()

    /**
     * The vararg array goes to chaynsCallExecute as one argument, in call order.
     */
    protected fun execute(vararg params: Any?) = chaynsCallExecute.invoke(params)

    protected fun injectJavascript(value: String) {
        handler.injectJavascript(value)
    }

    protected fun injectJavascript(callback: String?, retVal: Any?) {
        // addJSONParam is forwarded with every callback result, null unless set.
        handler.injectJavascript(callback, retVal, addJSONParam)
    }

    internal open fun filterRequiredParameters(): Array<Any?>? = null
    internal open fun filterOptionalRequiredParameters(): Array<Any?>? = null
}
