/*
 * Binds screenshot of a ChaynsUIActionFactory as a two-argument function taking a boolean flag,
 * then the callback that receives the ScreenshotCall.Result.
 */
package com.Renrivo.android.slitte.web.call

import com.Renrivo.android.chayns.calls.action.general.ScreenshotCall

import kotlin.jvm.internal.FunctionReferenceImpl

internal class ChaynsUIActionFactoryScreenshotReference(receiver: Any?) :
    FunctionReferenceImpl(2, receiver, ChaynsUIActionFactory::class.java, "screenshot", "screenshot(ZLkotlin/jvm/functions/Function1;)V", 0), Function2<Boolean, Function1<ScreenshotCall.Result, Unit>, Any?> {
    /**
     * This wrapper never calls the callback itself and only passes it on.
     */
    override fun invoke(p1: Boolean, p2: Function1<ScreenshotCall.Result, Unit>) {
        (this.receiver as ChaynsUIActionFactory).screenshot(p1, p2)
    }
}
