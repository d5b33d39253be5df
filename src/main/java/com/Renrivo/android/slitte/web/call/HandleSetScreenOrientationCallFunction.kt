/*
 * Bound function object that forwards an integer to the factory's handleSetScreenOrientationCall.
 */
package com.Renrivo.android.slitte.web.call

import kotlin.jvm.internal.FunctionReferenceImpl

private class HandleSetScreenOrientationCallFunction(receiver: Any?) :
    FunctionReferenceImpl(
        1,
        receiver,
        ChaynsUIFactory::class.java,
        "handleSetScreenOrientationCall",
        "handleSetScreenOrientationCall(I)V",
        0
    ),
    (Int) -> Any? {
    /**
     * A null or non-factory receiver is accepted at construction but throws a cast exception on
     * the first call.
     */
    override fun invoke(p1: Int) {
        (receiver as ChaynsUIFactory).handleSetScreenOrientationCall(p1)
    }
}
