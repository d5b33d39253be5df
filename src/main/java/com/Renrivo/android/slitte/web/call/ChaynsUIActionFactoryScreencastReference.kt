/*
 * Adapts screencast on a bound ChaynsUIActionFactory to a Function6 value, so the call arrives
 * with its result callback first and five options after it.
 */
package com.Renrivo.android.slitte.web.call

import com.Renrivo.android.chayns.calls.action.general.ScreencastCall

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * The descriptor shows the first parameter only as an erased Function1, and its
 * ScreencastCall.Result type lives in the Kotlin type parameters.
 */
internal class ChaynsUIActionFactoryScreencastReference(receiver: Any?) :
    FunctionReferenceImpl(6, receiver, ChaynsUIActionFactory::class.java, "screencast", "screencast(Lkotlin/jvm/functions/Function1;ZZZLjava/lang/String;Ljava/lang/String;)V", 0), Function6<Function1<ScreencastCall.Result, Unit>, Boolean, Boolean, Boolean, String, String?, Any?> {
    /**
     * Arguments are passed on in the same order, without checks.
     */
    override fun invoke(
        p1: Function1<ScreencastCall.Result, Unit>,
        p2: Boolean,
        p3: Boolean,
        p4: Boolean,
        p5: String,
        p6: String?
    ) {
        (this.receiver as ChaynsUIActionFactory).screencast(
            p1,
            p2,
            p3,
            p4,
            p5,
            p6
        )
    }
}
