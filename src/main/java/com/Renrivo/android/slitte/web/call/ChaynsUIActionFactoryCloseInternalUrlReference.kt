/*
 * Binds closeInternalUrl of a ChaynsUIActionFactory instance as a two-argument Kotlin function
 * value, so it can be handed on as a Function2.
 */
package com.Renrivo.android.slitte.web.call

import com.Renrivo.android.chayns.calls.action.general.CloseInternalURLCall

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Arity 2 and the JVM descriptor (call data, boolean, void) describe the target method and must
 * change along with its signature.
 */
internal class ChaynsUIActionFactoryCloseInternalUrlReference(receiver: Any?) : FunctionReferenceImpl(2, receiver, ChaynsUIActionFactory::class.java, "closeInternalUrl", "closeInternalUrl(Lcom/Renrivo/android/chayns/calls/action/general/CloseInternalURLCall\$CloseInternalURLCallData;Z)V", 0), Function2<CloseInternalURLCall.CloseInternalURLCallData, Boolean, Any?> {
    override fun invoke(p1: CloseInternalURLCall.CloseInternalURLCallData, p2: Boolean) {
        (this.receiver as ChaynsUIActionFactory).closeInternalUrl(p1, p2)
    }
}
