/*
 * Keeps a registry of native functions for each call type, keyed by call id, and invokes them by
 * reflection. addCalls fills the registry and skips ids that are already present or unknown to the
 * General or Payment call data. executeCall looks up a function and calls it with the given
 * parameters. Where the function expects a no-argument function, it adapts a one-argument
 * callback.
 */
package com.Renrivo.android.chayns.calls

import com.Renrivo.android.chayns.calls.action.base.RegisterErrorListenerCall.ErrorCodes
import com.Renrivo.android.chayns.calls.commands.General
import com.Renrivo.android.chayns.calls.commands.Payment
import com.Renrivo.android.chayns.calls.data.CallTypes
import com.Renrivo.android.chayns.calls.data.ILogger
import com.Renrivo.android.chayns.calls.extensions.getDefaultLogger
import com.Renrivo.android.chayns.calls.processing.ChaynsCallException
import java.util.EnumMap
import kotlin.reflect.KFunction

class ChaynsCalls @JvmOverloads constructor(private val log: ILogger = ILogger.getDefaultLogger()){
  
    /**
     * Holds one HashMap per CallTypes, created on first use by addCalls; for a type never
     * registered the lookup gives null and executeCall throws.
     */
    private val allCalls = EnumMap<CallTypes, HashMap<Int, KFunction<*>>>(CallTypes::class.java)

    /**
     * Throws CALL_NOT_INSTANTIATED when the type or the id has no function. params are passed by
     * position, so they must fit the function's parameter list or the reflective call fails.
     */
    fun executeCall(id: Int, params: Array<out Any?>, type: CallTypes = CallTypes.General) : Any?{
        val relevantCalls = allCalls[type]

        val call = relevantCalls?.get(id)
        ?: throw ChaynsCallException("there is no mapped function associated with this call", ErrorCodes.CALL_NOT_INSTANTIATED, id)

        // A call class's callback is a one-argument function; a method that takes () -> Unit gets it called with null.
        @Suppress("UNCHECKED_CAST")
        val args = params.mapIndexed { i, param ->
            if (param is Function1<*, *> && call.parameters.getOrNull(i)?.type?.classifier == Function0::class) {
                val noArgument: () -> Unit = { (param as (Any?) -> Unit)(null) }
                noArgument
            } else param
        }
        // Exceptions from the target function propagate to the caller.
        return call.call(*args.toTypedArray())
    }

    /**
     * The first mapping for an id wins; later duplicates are logged and ignored. Ids are checked
     * against General or Payment call data only for those two types; no id check is made for any
     * other type.
     */
    fun addCalls(calls: Map<Int, KFunction<*>>, type: CallTypes = CallTypes.General) {
        val relevantCalls = allCalls[type] ?: hashMapOf<Int, KFunction<*>>().also { allCalls[type] = it }
        for (call in calls) {
            if (relevantCalls.containsKey(call.key)) {
                log.w(TAG, "duplicate chayns call declared: ${call.key}")
                continue
            } else if ((type == CallTypes.General && General.getCallData(call.key) == null) || (type == CallTypes.Payment && Payment.getCallData(call.key) == null)) {
                log.w(TAG, "call with corresponding id does not exist: ${call.key}")
                continue
            }
            relevantCalls[call.key] = call.value
        }
    }

    companion object {
        val TAG = ChaynsCalls::class.java.simpleName
    }
    
  }
