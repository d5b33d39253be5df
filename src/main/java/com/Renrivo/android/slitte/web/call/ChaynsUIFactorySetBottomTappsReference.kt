/*
 * Hands a list of Tapp objects, an Int and an icon style to setBottomTapps of the held
 * ChaynsUIFactory through a Function3.
 */
package com.Renrivo.android.slitte.web.call

import com.Renrivo.android.chayns.api.models.Tapp
import com.Renrivo.android.chayns.calls.action.general.SetBottomTappsCall

/**
 * Function reference to [ChaynsUIFactory.setBottomTapps]
 */
internal class ChaynsUIFactorySetBottomTappsReference(
        private val receiver: ChaynsUIFactory
) : Function3<java.util.ArrayList<Tapp>, Int, SetBottomTappsCall.IconStyle, Unit> {

    /**
     * All three arguments are non-null and are forwarded in the same order.
     */
    override fun invoke(
            p1: java.util.ArrayList<Tapp>,
            p2: Int,
            p3: SetBottomTappsCall.IconStyle
    ) {
        receiver.setBottomTapps(p1, p2, p3)
    }
}
