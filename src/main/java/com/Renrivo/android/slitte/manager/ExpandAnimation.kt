/*
 * Grows a view from zero towards targetHeight. For example, with targetHeight 120 at
 * interpolatedTime 0.5 the height is 60. The final frame does not use targetHeight: it snaps to
 * the menu_item_height_normal dimension, read through TabManager.context.
 */
package com.Renrivo.android.slitte.manager

import android.view.View
import android.view.animation.Animation
import android.view.animation.Transformation
import com.Renrivo.android.slitte.R

class ExpandAnimation(private val view: View, private val targetHeight: Int) : Animation() {
    override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
        view.apply {
            layoutParams.height = if (interpolatedTime == 1f) {
                TabManager.context.resources.getDimensionPixelSize(R.dimen.menu_item_height_normal)
            } else {
                (targetHeight * interpolatedTime).toInt()
            }
            requestLayout()
        }
    }

    override fun willChangeBounds(): Boolean = true

}
