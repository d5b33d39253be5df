package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.api.models.Tapp
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall

/**
 * [SetBottomTappsCall] displays the given tapps in the chayns<sup>®</sup> footer.
 * <p>
 * @param tapps The tapps to display in the chayns<sup>®</sup> footer
 * @param selectedTapp The second argument denotes which of the given [Tapp]s in [tapps] is the pre-selected
 * @param iconStyleId Specifies which style the provided icons should have. Defaults to [IconStyle.SOLID].
 */
class SetBottomTappsCall : BaseChaynsCall() {

    private lateinit var tapps : ArrayList<Tapp>
    private var selectedTapp : Int = 0
    private var iconStyleId : Int = 0

    /***************************************
     *  IconStyle enum
     **************************************/
    enum class IconStyle {
        SOLID,
        REGULAR,
        LIGHT,
        DUOTONE,
        BRANDS,
        FONT_TS,
        THIN
    }

    /**
     * Finds the IconStyle whose ordinal equals iconStyleId, so 0 gives SOLID and 6 gives THIN; any
     * id outside 0..6 yields null. Reordering the enum changes which style an id selects.
     */
    private fun parseIconStyle() : IconStyle? {
        var ret : IconStyle? = null

        for (style in IconStyle.values()) {
            if (style.ordinal == this.iconStyleId) {
                ret = style
                break
            }
        }

        return ret
    }

    /***************************************
     *  Options
     **************************************/
    override fun filterRequiredParameters(): Array<Any?> {
        return arrayOf(tapps)
    }

    /***************************************
     *  Call function that triggers the action
     **************************************/
    override fun call() {
        // An empty list skips execute entirely, so nothing is sent for it.
        if (tapps.isNotEmpty()) {
            execute(tapps, selectedTapp, parseIconStyle())
        }
    }
}
