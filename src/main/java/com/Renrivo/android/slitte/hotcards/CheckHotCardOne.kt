package com.Renrivo.android.slitte.hotcards

import android.os.Handler
import android.os.Looper
import android.view.View

import kotlin.jvm.internal.Ref

/**
 * Removes the given hot card view from the layout, hiding the overlay first if the card is expanded.
 */
internal suspend fun checkHotCardOne(
    cardView: Ref.ObjectRef<ExpandableView?>,
    layout: AccordionLayout,
    animate: Boolean,
) {
    // hide overlay if the hot card is expanded
    if (cardView.element?.isExpandedOrAnimated() == true && layout.overlayView?.visibility == View.VISIBLE) {
        layout.toggleOverlay(false)
    }

    // allow changes to be animated when removing the card
    if (animate)
        // Set before the card is removed, so the removal itself is animated.
        layout.cardsLayout?.layoutTransition = layout.cardLayoutTransition

    // remove the card view
    layout.removeCustomView(cardView.element!!)

    // after the delay, clear the layout transition unless it is still running
    Handler(Looper.getMainLooper()).postDelayed({
        // A running transition is left in place so the removal animation is not cut short.
        if (layout.cardsLayout?.layoutTransition?.isRunning != true)
            layout.cardsLayout?.layoutTransition = null
    }, layout.clearTransitionTimer)
}
