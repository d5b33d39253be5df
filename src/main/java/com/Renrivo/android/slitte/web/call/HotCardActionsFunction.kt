/*
 * Bound function object that hands one HotCardActionsCall action type to the factory's
 * hotCardsActions method.
 */
package com.Renrivo.android.slitte.web.call

import com.Renrivo.android.chayns.calls.action.general.HotCardActionsCall
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * The name and signature strings describe the target for Kotlin reflection, so they must keep the
 * method's spelling hotCardsActions, not the class name.
 */
private class HotCardActionsFunction(receiver: Any?) :
    FunctionReferenceImpl(
        1,
        receiver,
        ChaynsUIFactory::class.java,
        "hotCardsActions",
        "hotCardsActions(Lcom/Renrivo/android/chayns/calls/action/general/HotCardActionsCall\$ActionType;)V",
        0
    ),
    (HotCardActionsCall.ActionType) -> Any? {
    override fun invoke(p1: HotCardActionsCall.ActionType) {
        (receiver as ChaynsUIFactory).hotCardsActions(p1)
    }
}
