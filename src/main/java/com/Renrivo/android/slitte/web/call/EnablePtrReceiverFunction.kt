/*
 * Function object bound to the factory given at construction; invoking it with a flag calls
 * enablePTR on that factory.
 */
package com.Renrivo.android.slitte.web.call

import kotlin.jvm.internal.FunctionReferenceImpl

private class EnablePtrReceiverFunction(receiver: Any?) :
    FunctionReferenceImpl(
        1,
        receiver,
        ChaynsUIFactory::class.java,
        "enablePTR",
        "enablePTR(Z)V",
        0
    ),
    (Boolean) -> Any? {
    override fun invoke(p1: Boolean) {
        (receiver as ChaynsUIFactory).enablePTR(p1)
    }
}
