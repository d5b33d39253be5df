/*
 * A hand-written Function2 that holds a ChaynsUIFactory and hands both arguments to it.
 */
package com.Renrivo.android.slitte.web.call

/**
 * Function reference to [ChaynsUIFactory.disableSwipeBackGesture]
 */
internal class ChaynsUIFactoryDisableSwipeBackGestureReference(
        private val receiver: ChaynsUIFactory
) : Function2<Function0<Unit>, Boolean, Unit> {

    /**
     * The Function0 callback is passed on untouched and is not run here.
     */
    override fun invoke(p1: Function0<Unit>, p2: Boolean) {
        receiver.disableSwipeBackGesture(p1, p2)
    }
}
