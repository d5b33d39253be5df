/*
 * Bound function object that forwards a listener and a HotCardUpdatesCall action type to the
 * factory's hotCardUpdates, listener first.
 */
package com.Renrivo.android.slitte.web.call

import com.Renrivo.android.chayns.calls.action.general.HotCardUpdatesCall
import kotlin.jvm.internal.FunctionReferenceImpl

private class HotCardUpdatesFunction(receiver: Any?) :
    FunctionReferenceImpl(
        2,
        receiver,
        ChaynsUIFactory::class.java,
        "hotCardUpdates",
        "hotCardUpdates(Lkotlin/jvm/functions/Function1;Lcom/Renrivo/android/chayns/calls/action/general/HotCardUpdatesCall\$ActionType;)V",
        0
    ),
    (((Any) -> Unit), HotCardUpdatesCall.ActionType) -> Any? {
    /**
     * The listener is only forwarded, not called here; its parameter is a non-null Any, so
     * whatever invokes it must pass a value.
     */
    override fun invoke(p1: (Any) -> Unit, p2: HotCardUpdatesCall.ActionType) {
        (receiver as ChaynsUIFactory).hotCardUpdates(p1, p2)
    }
}
