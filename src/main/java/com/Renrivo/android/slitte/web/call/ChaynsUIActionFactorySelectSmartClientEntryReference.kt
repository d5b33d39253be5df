/*
 * Presents selectSmartClientEntry of a bound ChaynsUIActionFactory as a one-argument function over
 * a non-null String.
 */
package com.Renrivo.android.slitte.web.call

import kotlin.jvm.internal.FunctionReferenceImpl

internal class ChaynsUIActionFactorySelectSmartClientEntryReference(receiver: Any?) :
    FunctionReferenceImpl(1, receiver, ChaynsUIActionFactory::class.java, "selectSmartClientEntry", "selectSmartClientEntry(Ljava/lang/String;)V", 0), Function1<String, Any?> {
    /**
     * The receiver is cast again on each call.
     */
    override fun invoke(p1: String) {
        (this.receiver as ChaynsUIActionFactory).selectSmartClientEntry(p1)
    }
}
