/*
 * Shrinks a RelativeLayout from initialHeight to zero over the animation, then hides it. For
 * example, with initialHeight 200 at interpolatedTime 0.25 the height is 200 - 50 = 150. The last
 * frame sets GONE instead of a zero height, and willChangeBounds tells the framework the view's
 * bounds change.
 */
package com.Renrivo.android.slitte.manager

import android.view.View
import android.view.animation.Animation
import android.view.animation.Transformation
import android.widget.RelativeLayout

class CollapseAnimation(
        private val itemLinearLayout: RelativeLayout,
        private val initialHeight: Int
): Animation() {

    override fun willChangeBounds(): Boolean {
        return true
    }

    override fun applyTransformation(interpolatedTime: Float, t: Transformation) {
        if (interpolatedTime == 1f) {
            itemLinearLayout.visibility = View.GONE
        } else {
            itemLinearLayout.visibility = View.VISIBLE
            itemLinearLayout.layoutParams.height = initialHeight - (initialHeight * interpolatedTime).toInt()
            itemLinearLayout.requestLayout()
        }
    }
}
