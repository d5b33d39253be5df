/*
 * Wraps a Kotlin lambda as a Callback, and equality and hashing follow the wrapped lambda, not the
 * wrapper instance.
 */
package com.Renrivo.android.slitte.web.call

import com.Renrivo.android.chayns.calls.data.Callback
import kotlin.jvm.internal.FunctionAdapter

internal class CallbackAdapter(private val function: (Any?) -> Unit) : Callback<Any?>, FunctionAdapter {
    override fun getFunctionDelegate(): Function<*> = function

    override fun callback(value: Any?) {
        function(value)
    }

    /**
     * Two adapters around the same lambda instance compare equal, and hashCode matches this.
     */
    override fun equals(other: Any?) =
        other is Callback<*> && other is FunctionAdapter && functionDelegate == other.functionDelegate

    override fun hashCode(): Int = functionDelegate.hashCode()
}
