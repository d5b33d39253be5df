package com.Renrivo.android.slitte.hotcards

import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.LinearLayout

/**
 * Animates the card container after a card was clicked and resets its layout.
 */
internal suspend fun updateAccordionState(layout: AccordionLayout, isAnyCardExpanded: Boolean) {
    // animate the following layout changes
    layout.cardsLayout?.layoutTransition = layout.cardLayoutTransition

    // align cards vertically
    layout.cardsLayout?.orientation = LinearLayout.VERTICAL

    // show the dummy view while no card is expanded
    if (!isAnyCardExpanded)
        // While a card is expanded, the dummy view's visibility is left unchanged.
        layout.dummyView.visibility = View.VISIBLE

    // after the delay, clear the layout transition unless it is still running
    Handler(Looper.getMainLooper()).postDelayed({
        // A running transition is kept until it finishes. Otherwise it is cleared so later layout
        // changes are not animated.
        if (layout.cardsLayout?.layoutTransition?.isRunning != true)
            layout.cardsLayout?.layoutTransition = null
    }, layout.clearTransitionTimer)

    // clear container padding
    layout.cardsLayout?.setPadding(0, 0, 0, 0)
}
