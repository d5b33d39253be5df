/*
 * Bound function object that forwards an optional Int listener to the factory's
 * registerSetAdminSwitch.
 */
package com.Renrivo.android.slitte.web.call

import kotlin.jvm.internal.FunctionReferenceImpl

private class RegisterSetAdminSwitchFunction(receiver: Any?) :
    FunctionReferenceImpl(
        1,
        receiver,
        ChaynsUIFactory::class.java,
        "registerSetAdminSwitch",
        "registerSetAdminSwitch(Lkotlin/jvm/functions/Function1;)V",
        0
    ),
    (((Int) -> Unit)?) -> Any? {
    /**
     * A null listener is passed through unchanged; what null means is up to
     * registerSetAdminSwitch.
     */
    override fun invoke(p1: ((Int) -> Unit)?) {
        (receiver as ChaynsUIFactory).registerSetAdminSwitch(p1)
    }
}
