package com.Renrivo.android.slitte.hotcards

import android.view.View

/**
 * Removes all hot cards, hides the layout and resets the card counters.
 */
internal suspend fun clearHotCards(layout: AccordionLayout) {
    layout.cardsLayout?.removeAllViews()
    // Child views and viewList are cleared together so both stay in step.
    layout.viewList.clear()
    layout.changeVisibility(View.GONE)
    layout.cardsArray = arrayOf<HotCard>()
    layout.numberOfCards = 0
    layout.cardsCounter = 0
}
