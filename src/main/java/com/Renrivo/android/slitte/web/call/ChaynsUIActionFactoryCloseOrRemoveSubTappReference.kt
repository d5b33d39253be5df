/*
 * Wraps closeOrRemoveSubTapp of one ChaynsUIActionFactory as a bound three-argument function;
 * invoke casts its receiver, so any other receiver type fails with ClassCastException.
 */
package com.Renrivo.android.slitte.web.call

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Passes both booleans, then the nullable Int, to closeOrRemoveSubTapp in order.
 */
internal class ChaynsUIActionFactoryCloseOrRemoveSubTappReference(receiver: Any?) :
    FunctionReferenceImpl(3, receiver, ChaynsUIActionFactory::class.java, "closeOrRemoveSubTapp", "closeOrRemoveSubTapp(ZZLjava/lang/Integer;)V", 0), Function3<Boolean, Boolean, Int?, Any?> {
    override fun invoke(p1: Boolean, p2: Boolean, p3: Int?) {
        (this.receiver as ChaynsUIActionFactory).closeOrRemoveSubTapp(p1, p2, p3)
    }
}
