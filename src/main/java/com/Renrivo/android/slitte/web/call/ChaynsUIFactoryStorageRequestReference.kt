/*
 * Forwards a flag and an Int callback to storageRequest of a held ChaynsUIFactory through a
 * Function2.
 */
package com.Renrivo.android.slitte.web.call

/**
 * Function reference to [ChaynsUIFactory.storageRequest]
 */
internal class ChaynsUIFactoryStorageRequestReference(
        private val receiver: ChaynsUIFactory
) : Function2<Boolean, Function1<Int, Unit>, Unit> {

    override fun invoke(
            p1: Boolean,
            p2: Function1<Int, Unit>
    ) {
        receiver.storageRequest(p1, p2)
    }
}
