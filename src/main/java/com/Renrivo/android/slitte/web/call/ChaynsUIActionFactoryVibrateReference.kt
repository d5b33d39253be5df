/*
 * Exposes vibrate of a bound ChaynsUIActionFactory as a function over a LongArray, whose JVM
 * descriptor is [J.
 */
package com.Renrivo.android.slitte.web.call

import kotlin.jvm.internal.FunctionReferenceImpl

internal class ChaynsUIActionFactoryVibrateReference(receiver: Any?) : FunctionReferenceImpl(1, receiver, ChaynsUIActionFactory::class.java, "vibrate", "vibrate([J)V", 0), Function1<LongArray, Any?> {
    override fun invoke(p1: LongArray) {
        (this.receiver as ChaynsUIActionFactory).vibrate(p1)
    }
}
