/*
 * Bound function object that passes a flag and a no-argument handler to the factory's
 * registerBackButtonClick, in that order.
 */
package com.Renrivo.android.slitte.web.call

import kotlin.jvm.internal.FunctionReferenceImpl

private class RegisterBackButtonClickFunction(receiver: Any?) :
    FunctionReferenceImpl(
        2,
        receiver,
        ChaynsUIFactory::class.java,
        "registerBackButtonClick",
        "registerBackButtonClick(ZLkotlin/jvm/functions/Function0;)V",
        0
    ),
    (Boolean, (() -> Unit)) -> Any? {
    /**
     * The handler is handed over unchanged, and this object keeps no reference to it after the
     * call.
     */
    override fun invoke(p1: Boolean, p2: () -> Unit) {
        (receiver as ChaynsUIFactory).registerBackButtonClick(p1, p2)
    }
}
