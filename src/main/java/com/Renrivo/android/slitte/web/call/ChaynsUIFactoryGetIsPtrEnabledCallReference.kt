/*
 * Makes getIsPtrEnabledCall of a held ChaynsUIFactory callable as a Function0 that returns its
 * Boolean.
 */
package com.Renrivo.android.slitte.web.call

/**
 * Function reference to [ChaynsUIFactory.getIsPtrEnabledCall]
 */
internal class ChaynsUIFactoryGetIsPtrEnabledCallReference(
        private val receiver: ChaynsUIFactory
) : Function0<Boolean> {

    override fun invoke(): Boolean = receiver.getIsPtrEnabledCall()
}
