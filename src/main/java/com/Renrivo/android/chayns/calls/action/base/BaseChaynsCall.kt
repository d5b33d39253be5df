/*
 * Base for every call: a subclass implements call(), which passes its arguments as one array to
 * the chaynsCallExecute function or sends results to the page through handler. Both are delegated
 * to InitOnceProperty, and call() reads them, so both should be set before call() runs. Each
 * two-argument injectJavascript also passes addJSONParam along to the handler.
 */
package com.Renrivo.android.chayns.calls.action.base

import com.Renrivo.android.chayns.calls.ChaynsCallInterface
import com.Renrivo.android.chayns.calls.processing.InitOnceProperty

abstract class BaseChaynsCall {
    var chaynsCallExecute: (Array<out Any?>) -> Any? by InitOnceProperty()
    var handler: ChaynsCallInterface by InitOnceProperty()
    var addJSONParam: Any? = null

    abstract fun call(): Any?

    protected fun execute(vararg params: Any?) = chaynsCallExecute.invoke(params)

    /**
     * A trailing callback goes last into the same array; a typed one ({ x: T -> }) keeps its type.
     */
    protected fun execute(vararg params: Any?, callback: (Any?) -> Unit) = chaynsCallExecute.invoke(arrayOf(*params, callback))

    /**
     * Needed because this overload and the untyped one both erase to a Function1 parameter and
     * would otherwise clash as JVM signatures.
     */
    @JvmName("executeTyped")
    protected fun <T> execute(vararg params: Any?, callback: (T) -> Unit) = chaynsCallExecute.invoke(arrayOf(*params, callback))

    protected fun injectJavascript(value: String) {
        handler.injectJavascript(value)
    }

    protected fun injectJavascript(callback: String?, retVal: Any?) {
        handler.injectJavascript(callback, retVal, addJSONParam)
    }

    /**
     * Both default to null; subclasses return the fields they need present, for example the
     * callback name.
     */
    internal open fun filterRequiredParameters(): Array<out Any?>? = null
    internal open fun filterOptionalRequiredParameters(): Array<out Any?>? = null
}
