package com.Renrivo.android.slitte.hotcards

import android.view.View
import android.view.animation.Animation

/**
 * Shows the overlay before an opening animation and hides it after a closing one, so the animation
 * stays visible both ways.
 */
class OverlayAnimationListener(private val show: Boolean, private val layout: AccordionLayout) : Animation.AnimationListener {

    override fun onAnimationStart(animation: Animation?) {
        if (show) {
            // when opening the overlay, show it before the animation runs
            layout.overlayView?.visibility = View.VISIBLE
        }
    }

    override fun onAnimationEnd(animation: Animation?) {
        if (!show)
        // when closing the overlay, hide it after the animation is complete
            layout.overlayView?.visibility = View.GONE
    }

    override fun onAnimationRepeat(animation: Animation?) {
    }
}
