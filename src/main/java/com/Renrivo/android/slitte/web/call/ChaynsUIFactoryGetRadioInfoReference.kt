/*
 * Wraps getRadioInfo of a held ChaynsUIFactory as a Function1 whose single argument is the
 * callback for the radio info result.
 */
package com.Renrivo.android.slitte.web.call

import com.Renrivo.android.chayns.calls.action.general.GetRadioInfoCall

/**
 * Function reference to [ChaynsUIFactory.getRadioInfo]
 */
internal class ChaynsUIFactoryGetRadioInfoReference(
        private val receiver: ChaynsUIFactory
) : Function1<Function1<GetRadioInfoCall.GetRadioInfoRetValue, Unit>, Unit> {

    /**
     * This returns Unit, so the data can arrive only through p1.
     */
    override fun invoke(p1: Function1<GetRadioInfoCall.GetRadioInfoRetValue, Unit>) {
        receiver.getRadioInfo(p1)
    }
}
