/*
 * Passes an optional refresh callback to registerRefreshRequest of a held ChaynsUIFactory through
 * a Function1.
 */
package com.Renrivo.android.slitte.web.call

/**
 * Function reference to [ChaynsUIFactory.registerRefreshRequest]
 */
internal class ChaynsUIFactoryRegisterRefreshRequestReference(
        private val receiver: ChaynsUIFactory
) : Function1<Function0<Unit>?, Unit> {

    /**
     * Null is forwarded as null.
     */
    override fun invoke(p1: Function0<Unit>?) {
        receiver.registerRefreshRequest(p1)
    }
}
