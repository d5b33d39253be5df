/*
 * Makes the main layout opaque as its animation starts. When the animation ends, it runs the
 * activity's follow-up steps in a fixed order.
 */
package com.Renrivo.android.slitte

import android.animation.Animator
import android.widget.RelativeLayout

class SlitteActivityAnimateMainLayoutPositionListener(private val layout: RelativeLayout, private val activity: SlitteActivity) :
    Animator.AnimatorListener {
    override fun onAnimationStart(animation: Animator) {
        layout.alpha = 1f
    }

    override fun onAnimationEnd(animation: Animator) {
        activity.handleScreenSizeChanged(true, 0)
        activity.animateChaynsAPNG()
        // The flag is set before animateDavidMenu runs, so that call already sees it as true.
        activity.mainLayoutAnimationDone = true
        if (activity.isSmartClientVisible) {
            activity.animateDavidMenu(true)
        }
    }

    override fun onAnimationCancel(animation: Animator) {}
    override fun onAnimationRepeat(animation: Animator) {}

}
