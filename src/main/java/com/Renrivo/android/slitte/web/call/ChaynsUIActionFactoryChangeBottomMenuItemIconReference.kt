/*
 * Wraps changeBottomMenuItemIcon of a bound ChaynsUIActionFactory as a two-argument function
 * taking an Int and a String.
 */
package com.Renrivo.android.slitte.web.call

import kotlin.jvm.internal.FunctionReferenceImpl

internal class ChaynsUIActionFactoryChangeBottomMenuItemIconReference(receiver: Any?) :
    FunctionReferenceImpl(2, receiver, ChaynsUIActionFactory::class.java, "changeBottomMenuItemIcon", "changeBottomMenuItemIcon(ILjava/lang/String;)V", 0), Function2<Int, String, Any?> {
    /**
     * A receiver that is not a ChaynsUIActionFactory throws ClassCastException here.
     */
    override fun invoke(p1: Int, p2: String) {
        (this.receiver as ChaynsUIActionFactory).changeBottomMenuItemIcon(p1, p2)
    }
}
