/*
 * Bound function object with no arguments that calls onBackButtonPressed on the factory it was
 * built with; its arity of 0 matches that.
 */
package com.Renrivo.android.slitte.web.call

import kotlin.jvm.internal.FunctionReferenceImpl

private class OnBackButtonPressedFunction(receiver: Any?) :
    FunctionReferenceImpl(
        0,
        receiver,
        ChaynsUIFactory::class.java,
        "onBackButtonPressed",
        "onBackButtonPressed()V",
        0
    ),
    () -> Any? {
    override fun invoke() {
        (receiver as ChaynsUIFactory).onBackButtonPressed()
    }
}
