/*
 * Forwards two flags and a Boolean result callback to geoLocationRequest of the held
 * ChaynsUIFactory.
 */
package com.Renrivo.android.slitte.web.call

/**
 * Function reference to [ChaynsUIFactory.geoLocationRequest]
 */
internal class ChaynsUIFactoryGeoLocationRequestReference(
        private val receiver: ChaynsUIFactory
) : Function3<Boolean, Boolean, Function1<Boolean, Unit>, Unit> {

    /**
     * The callback c is only passed through and is never invoked here.
     */
    override fun invoke(p1: Boolean, p2: Boolean, c: Function1<Boolean, Unit>) {
        receiver.geoLocationRequest(p1, p2, c)
    }
}
