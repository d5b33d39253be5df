package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall

/**
 * [SetTappActionCallbackCall] registers a [callback] that receives tapp actions.
 * <p>
 */
class SetTappActionCallbackCall : BaseChaynsCall() {

    lateinit var callback : String

    /***************************************
     *  Options
     **************************************/
    override fun filterRequiredParameters(): Array<Any?> {
        return arrayOf(callback)
    }

    /***************************************
     *  Call function that triggers the action
     **************************************/
    override fun call() {
        // execute gets no arguments here; every result, possibly null, is forwarded untyped to the
        // callback.
        execute { result: Any? -> injectJavascript(callback, result) }
    }
}
