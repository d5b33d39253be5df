/*
 * Adapts a Kotlin lambda to the Callback interface: each payload goes to the lambda, and equality
 * and hashing follow the wrapped lambda.
 */
package com.Renrivo.android.slitte.web.call

import com.Renrivo.android.chayns.calls.data.Callback
import kotlin.Function
import kotlin.jvm.internal.FunctionAdapter

private class CallbackSamWrapper(
    private val function: (Any?) -> Unit
) : Callback<Any?>, FunctionAdapter {
    override fun callback(payload: Any?) {
        function.invoke(payload)
    }

    override fun getFunctionDelegate(): Function<*> = function

    override fun equals(other: Any?): Boolean =
        if (other is Callback<*> && other is FunctionAdapter) {
            // Wrapping the same lambda twice gives equal objects with equal hash codes; a Callback
            // that is not also a FunctionAdapter never compares equal.
            getFunctionDelegate() == other.getFunctionDelegate()
        } else {
            false
        }

    override fun hashCode(): Int = getFunctionDelegate().hashCode()
}
