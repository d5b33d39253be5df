/*
 * Exposes openSettingsActivity of a held ChaynsUIFactory as a Function1 whose argument is a
 * Boolean result callback.
 */
package com.Renrivo.android.slitte.web.call

/**
 * Function reference to [ChaynsUIFactory.openSettingsActivity]
 */
internal class ChaynsUIFactoryOpenSettingsActivityReference(
        private val receiver: ChaynsUIFactory
) : Function1<Function1<Boolean, Unit>, Unit> {

    override fun invoke(p1: Function1<Boolean, Unit>) {
        receiver.openSettingsActivity(p1)
    }
}
