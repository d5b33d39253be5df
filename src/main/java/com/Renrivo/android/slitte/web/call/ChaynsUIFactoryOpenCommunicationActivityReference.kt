/*
 * Forwards nine arguments, including an optional IntercomHeader and a String callback, to
 * openCommunicationActivity on a held ChaynsUIFactory.
 */
package com.Renrivo.android.slitte.web.call

import com.Renrivo.android.chayns.calls.data.Intercom.IntercomHeader

/**
 * Function reference to [ChaynsUIFactory.openCommunicationActivity]
 */
internal class ChaynsUIFactoryOpenCommunicationActivityReference(
        private val receiver: ChaynsUIFactory
) : Function9<String, String?, Boolean, IntercomHeader?, Boolean, String?, String?, Function1<String, Unit>, Any?, Unit> {

    /**
     * p9 is typed Any? and is handed on as it is, so its meaning is set by the target method.
     */
    override fun invoke(
            p1: String,
            p2: String?,
            p3: Boolean,
            p4: IntercomHeader?,
            p5: Boolean,
            p6: String?,
            p7: String?,
            p8: Function1<String, Unit>,
            p9: Any?
    ) {
        receiver.openCommunicationActivity(p1, p2, p3, p4, p5, p6, p7, p8, p9)
    }
}
