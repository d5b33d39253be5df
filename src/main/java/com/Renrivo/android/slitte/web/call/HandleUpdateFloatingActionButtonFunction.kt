/*
 * Bound function object with eleven parameters that passes them, in the same order, straight to
 * the factory's handleUpdateFloatingActionButton and adds no logic of its own.
 */
package com.Renrivo.android.slitte.web.call

import com.Renrivo.android.chayns.calls.action.general.UpdateFloatingActionButtonCall
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * The signature string lists the eleven parameter types in the same order as invoke; the final
 * Function0 is the () -> Unit callback, so both must be changed together.
 */
private class HandleUpdateFloatingActionButtonFunction(receiver: Any?) :
    FunctionReferenceImpl(
        11,
        receiver,
        ChaynsUIFactory::class.java,
        "handleUpdateFloatingActionButton",
        "handleUpdateFloatingActionButton(ZLjava/lang/String;ILjava/lang/String;Ljava/lang/String;Ljava/lang/String;Lcom/Renrivo/android/chayns/calls/action/general/UpdateFloatingActionButtonCall\$Progress;Lcom/Renrivo/android/chayns/calls/action/general/UpdateFloatingActionButtonCall\$FAB_POSITION;ILjava/lang/String;Lkotlin/jvm/functions/Function0;)V",
        0
    ),
    (Boolean, String?, Int, String?, String?, String?, UpdateFloatingActionButtonCall.Progress?, UpdateFloatingActionButtonCall.FAB_POSITION, Int, String?, () -> Unit) -> Any? {
    /**
     * Apart from the Boolean and Int values, only the position p8 and the callback p11 are
     * non-null; the strings and Progress may be null and pass through unchanged.
     */
    override fun invoke(
        p1: Boolean,
        p2: String?,
        p3: Int,
        p4: String?,
        p5: String?,
        p6: String?,
        p7: UpdateFloatingActionButtonCall.Progress?,
        p8: UpdateFloatingActionButtonCall.FAB_POSITION,
        p9: Int,
        p10: String?,
        p11: () -> Unit
    ) {
        (receiver as ChaynsUIFactory).handleUpdateFloatingActionButton(
            p1, p2, p3, p4, p5, p6, p7, p8, p9, p10, p11
        )
    }
}
