/*
 * Wraps orientationListener of a held ChaynsUIFactory as a Function3 of an Int, a flag and a
 * callback that takes OrientationInfo.
 */
package com.Renrivo.android.slitte.web.call

import com.Renrivo.android.chayns.calls.action.general.OrientationListenerCall

/**
 * Function reference to [ChaynsUIFactory.orientationListener]
 */
internal class ChaynsUIFactoryOrientationListenerReference(
        private val receiver: ChaynsUIFactory
) : Function3<Int, Boolean, Function1<OrientationListenerCall.OrientationInfo, Unit>, Unit> {

    override fun invoke(
            p1: Int,
            p2: Boolean,
            p3: Function1<OrientationListenerCall.OrientationInfo, Unit>
    ) {
        // All three arguments are forwarded in order, and the callback is not called here.
        receiver.orientationListener(p1, p2, p3)
    }
}
