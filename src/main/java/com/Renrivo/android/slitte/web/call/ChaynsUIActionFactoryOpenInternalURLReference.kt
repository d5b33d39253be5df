/*
 * Turns openInternalURL of a bound ChaynsUIActionFactory into a nine-argument function value that
 * forwards its arguments in order.
 */
package com.Renrivo.android.slitte.web.call

import com.Renrivo.android.chayns.calls.action.general.ShowInternalURL

import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * The sixth parameter is a callback taking a nullable String, which the descriptor shows erased to
 * kotlin.jvm.functions.Function1, and the two enum types appear as nested classes.
 */
internal class ChaynsUIActionFactoryOpenInternalURLReference(receiver: Any?) : FunctionReferenceImpl(9, receiver, ChaynsUIActionFactory::class.java, "openInternalURL", "openInternalURL(Ljava/lang/String;Ljava/lang/String;ZLcom/Renrivo/android/chayns/calls/action/general/ShowInternalURL\$TYPE;Lcom/Renrivo/android/chayns/calls/action/general/ShowInternalURL\$ANIMATION;Lkotlin/jvm/functions/Function1;ZZZ)V", 0), Function9<String, String?, Boolean, ShowInternalURL.TYPE, ShowInternalURL.ANIMATION, Function1<String?, Unit>, Boolean, Boolean, Boolean, Any?> {
    /**
     * Nothing is checked here, and the receiver cast throws if the bound object is not a
     * ChaynsUIActionFactory.
     */
    override fun invoke(p1: String, p2: String?, p3: Boolean, p4: ShowInternalURL.TYPE, p5: ShowInternalURL.ANIMATION, p6: Function1<String?, Unit>, p7: Boolean, p8: Boolean, p9: Boolean) {
        (this.receiver as ChaynsUIActionFactory).openInternalURL(p1, p2, p3, p4, p5, p6, p7, p8, p9)
    }
}
