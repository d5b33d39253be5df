/*
 * Adapts a no-argument method of a held ChaynsUIFactory to Function0, with nothing passed in and
 * nothing returned.
 */
package com.Renrivo.android.slitte.web.call

/**
 * Function reference to [ChaynsUIFactory.forceRerenderWebview]
 */
internal class ChaynsUIFactoryForceRerenderWebviewReference(
        private val receiver: ChaynsUIFactory
) : Function0<Unit> {

    override fun invoke() {
        receiver.forceRerenderWebview()
    }
}
