/*
 * Applies each non-null color to the activity, adding a '#' prefix to the code. It then may end
 * the location entry animation.
 */
package com.Renrivo.android.slitte

import android.os.Bundle

class SlitteActivityHandleLocationAnimationCallback(private val activity: SlitteActivity, private val bundle: Bundle) :
    Function2<String?, Int?, Unit> {
    override fun invoke(colorCode: String?, colorBg: Int?) {
        colorCode?.let {
            activity.chaynsSiteViewColor = "#$colorCode"
        }
        colorBg?.let {
            activity.setBackgroundColor(colorBg.toString())
        }
        // A missing key counts as true, so the animation is ended here only when the flag is
        // explicitly false.
        if (!bundle.getBoolean("BUNDLE_SHOW_ANIMATION_IN", true)) {
            activity.onLocationAnimationInEnd()
        }
    }

}
