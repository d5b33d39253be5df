/*
 * Carries twelve toast parameters, among them a ShowToast.ToastTypes value, four flags and a Long,
 * through a Function12 to showToast of a held ChaynsUIFactory.
 */
package com.Renrivo.android.slitte.web.call

import com.Renrivo.android.chayns.calls.action.general.ShowToast

/**
 * Function reference to [ChaynsUIFactory.showToast]
 */
internal class ChaynsUIFactoryShowToastReference(
        private val receiver: ChaynsUIFactory
) : Function12<String?, String?, String?, String?, ShowToast.ToastTypes, Boolean, Boolean, Boolean, Boolean, Long, String?, String?, Unit> {

    /**
     * Order matters here: p1 to p4 are all String? and p6 to p9 all Boolean, so swapping two of
     * them still compiles but changes what the toast gets.
     */
    override fun invoke(
            p1: String?,
            p2: String?,
            p3: String?,
            p4: String?,
            p5: ShowToast.ToastTypes,
            p6: Boolean,
            p7: Boolean,
            p8: Boolean,
            p9: Boolean,
            p10: Long,
            p11: String?,
            p12: String?
    ) {
        receiver.showToast(
                p1,
                p2,
                p3,
                p4,
                p5,
                p6,
                p7,
                p8,
                p9,
                p10,
                p11,
                p12
        )
    }
}
