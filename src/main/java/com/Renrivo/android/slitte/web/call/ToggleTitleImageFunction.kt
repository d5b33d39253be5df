/*
 * Bound function object that forwards a Boolean to the factory's toggleTitleImage, whose signature
 * (Z)V means one boolean argument and no result.
 */
package com.Renrivo.android.slitte.web.call

import kotlin.jvm.internal.FunctionReferenceImpl

private class ToggleTitleImageFunction(receiver: Any?) :
    FunctionReferenceImpl(
        1,
        receiver,
        ChaynsUIFactory::class.java,
        "toggleTitleImage",
        "toggleTitleImage(Z)V",
        0
    ),
    (Boolean) -> Any? {
    override fun invoke(p1: Boolean) {
        (receiver as ChaynsUIFactory).toggleTitleImage(p1)
    }
}
