/*
 * Lets the enablePTR method of a ChaynsUIFactory be passed around as a Function1 over one Boolean.
 */
package com.Renrivo.android.slitte.web.call

/**
 * Function reference to [ChaynsUIFactory.enablePTR]
 */
internal class ChaynsUIFactoryEnablePTRReference(
        private val receiver: ChaynsUIFactory
) : Function1<Boolean, Unit> {

    override fun invoke(p1: Boolean) {
        receiver.enablePTR(p1)
    }
}
