/*
 * Wraps the factory's createOrUpdateSubTapp as a (Tapp) -> Unit function value, forwarding each
 * call unchanged.
 */
package com.Renrivo.android.slitte.web.call

import com.Renrivo.android.chayns.calls.data.Tapp

internal class CreateOrUpdateSubTappFunction(
    private val factory: ChaynsUIActionFactory
) : (Tapp) -> Unit {

    override fun invoke(tapp: Tapp) {
        factory.createOrUpdateSubTapp(tapp)
    }
}
