/*
 * Forwards a RequestPermissionCall permission and a Boolean callback to requestPermission of the
 * held ChaynsUIFactory.
 */
package com.Renrivo.android.slitte.web.call

import com.Renrivo.android.chayns.calls.action.general.RequestPermissionCall

/**
 * Function reference to [ChaynsUIFactory.requestPermission]
 */
internal class ChaynsUIFactoryRequestPermissionReference(
        private val receiver: ChaynsUIFactory
) : Function2<RequestPermissionCall.PERMISSIONS, Function1<Boolean, Unit>, Unit> {

    /**
     * The outcome reaches the caller only through p2, because invoke returns Unit.
     */
    override fun invoke(
            p1: RequestPermissionCall.PERMISSIONS,
            p2: Function1<Boolean, Unit>
    ) {
        receiver.requestPermission(p1, p2)
    }
}
