/*
 * Lets showAppInfo of a held ChaynsUIFactory run as a plain Function0.
 */
package com.Renrivo.android.slitte.web.call

/**
 * Function reference to [ChaynsUIFactory.showAppInfo]
 */
internal class ChaynsUIFactoryShowAppInfoReference(
        private val receiver: ChaynsUIFactory
) : Function0<Unit> {

    override fun invoke() {
        receiver.showAppInfo()
    }
}
