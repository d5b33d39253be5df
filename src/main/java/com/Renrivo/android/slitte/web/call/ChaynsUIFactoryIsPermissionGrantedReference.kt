/*
 * Passes a permission kind and a response callback to isPermissionGranted of a held
 * ChaynsUIFactory, as a Function2 value.
 */
package com.Renrivo.android.slitte.web.call

import com.Renrivo.android.chayns.calls.action.general.IsPermissionGrantedCall

/**
 * Function reference to [ChaynsUIFactory.isPermissionGranted]
 */
internal class ChaynsUIFactoryIsPermissionGrantedReference(
        private val receiver: ChaynsUIFactory
) : Function2<IsPermissionGrantedCall.PERMISSIONS, Function1<IsPermissionGrantedCall.IsPermissionGrantedCallResponse, Unit>, Unit> {

    /**
     * The answer comes back through p2 as an IsPermissionGrantedCallResponse, not as a return
     * value, since invoke returns Unit.
     */
    override fun invoke(
            p1: IsPermissionGrantedCall.PERMISSIONS,
            p2: Function1<IsPermissionGrantedCall.IsPermissionGrantedCallResponse, Unit>
    ) {
        receiver.isPermissionGranted(p1, p2)
    }
}
