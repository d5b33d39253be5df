/*
 * Bound function object that forwards a Boolean to the factory's setKeepScreenOn, calling it once
 * per invocation with the given value.
 */
package com.Renrivo.android.slitte.web.call

import kotlin.jvm.internal.FunctionReferenceImpl

private class SetKeepScreenOnFunction(receiver: Any?) :
    FunctionReferenceImpl(
        1,
        receiver,
        ChaynsUIFactory::class.java,
        "setKeepScreenOn",
        "setKeepScreenOn(Z)V",
        0
    ),
    (Boolean) -> Any? {
    override fun invoke(p1: Boolean) {
        (receiver as ChaynsUIFactory).setKeepScreenOn(p1)
    }
}
