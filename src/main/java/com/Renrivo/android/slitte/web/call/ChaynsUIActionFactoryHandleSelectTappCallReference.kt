/*
 * Exposes handleSelectTappCall of a bound ChaynsUIActionFactory as a Function6 and forwards its
 * arguments in the same order.
 */
package com.Renrivo.android.slitte.web.call

import com.Renrivo.android.chayns.api.models.Tapp
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * The descriptor lists Integer, String, String, Integer, Tapp, String, matching the Function6 type
 * parameters, and both must follow the target's signature.
 */
internal class ChaynsUIActionFactoryHandleSelectTappCallReference(receiver: Any?) :
    FunctionReferenceImpl(6, receiver, ChaynsUIActionFactory::class.java, "handleSelectTappCall", "handleSelectTappCall(Ljava/lang/Integer;Ljava/lang/String;Ljava/lang/String;Ljava/lang/Integer;Lcom/Renrivo/android/chayns/api/models/Tapp;Ljava/lang/String;)V", 0), Function6<Int?, String?, String?, Int?, Tapp?, String, Any?> {
    override fun invoke(p1: Int?, p2: String?, p3: String?, p4: Int?, p5: Tapp?, p6: String) {
        (this.receiver as ChaynsUIActionFactory).handleSelectTappCall(p1, p2, p3, p4, p5, p6)
    }
}
