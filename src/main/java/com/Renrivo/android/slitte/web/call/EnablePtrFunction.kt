/*
 * Unbound function object that takes a ChaynsUIFactory and a flag and calls enablePTR on that
 * factory; its arity of 2 counts the factory as a parameter.
 */
package com.Renrivo.android.slitte.web.call

import kotlin.jvm.internal.FunctionReferenceImpl

private object EnablePtrFunction :
    FunctionReferenceImpl(
        2,
        ChaynsUIFactory::class.java,
        "enablePTR",
        "enablePTR(Z)V",
        0
    ),
    (ChaynsUIFactory, Boolean) -> Any? {
    override fun invoke(p1: ChaynsUIFactory, p2: Boolean) {
        p1.enablePTR(p2)
    }
}
