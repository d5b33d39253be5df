/*
 * Exposes startInternalActivity of a held ChaynsUIFactory as a Function1 taking a single Int.
 */
package com.Renrivo.android.slitte.web.call

/**
 * Function reference to [ChaynsUIFactory.startInternalActivity]
 */
internal class ChaynsUIFactoryStartInternalActivityReference(
        private val receiver: ChaynsUIFactory
) : Function1<Int, Unit> {

    override fun invoke(p1: Int) {
        receiver.startInternalActivity(p1)
    }
}
