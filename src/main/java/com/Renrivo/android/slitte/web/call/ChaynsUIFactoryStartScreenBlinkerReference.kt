/*
 * Wraps startScreenBlinker of a held ChaynsUIFactory as a Function5 that ends in a callback taking
 * Any?.
 */
package com.Renrivo.android.slitte.web.call

/**
 * Function reference to [ChaynsUIFactory.startScreenBlinker]
 */
internal class ChaynsUIFactoryStartScreenBlinkerReference(
        private val receiver: ChaynsUIFactory
) : Function5<Boolean, java.util.ArrayList<Int>?, Int, String?, Function1<Any?, Unit>, Unit> {

    /**
     * The Int list may be null and is forwarded unchanged along with the rest.
     */
    override fun invoke(
            p1: Boolean,
            p2: java.util.ArrayList<Int>?,
            p3: Int,
            p4: String?,
            p5: Function1<Any?, Unit>
    ) {
        receiver.startScreenBlinker(p1, p2, p3, p4, p5)
    }
}
