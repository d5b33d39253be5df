/*
 * Applies each non-null color to the activity, adding a '#' prefix to the code. It then ends the
 * location entry animation and applies the location colors, in that order.
 */
package com.Renrivo.android.slitte

class SlitteActivityHandleLocationColorCallback(private val activity: SlitteActivity) :
    Function2<String?, Int?, Unit> {
    override fun invoke(colorCode: String?, colorBg: Int?) {
        colorCode?.let {
            activity.chaynsSiteViewColor = "#$colorCode"
        }
        colorBg?.let {
            activity.setBackgroundColor(colorBg.toString())
        }
        activity.onLocationAnimationInEnd()
        activity.setChaynsLocationColors()
    }
}
