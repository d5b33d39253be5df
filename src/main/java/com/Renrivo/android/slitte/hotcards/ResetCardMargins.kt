package com.Renrivo.android.slitte.hotcards

import android.widget.LinearLayout

/**
 * Resets the card margins.
 */
internal suspend fun resetCardMargins(
    isAnyCardExpanded: Boolean,
    view: ExpandableView,
    layout: AccordionLayout,
) {
    // Only runs once no card is expanded.
    if (!isAnyCardExpanded) {
        // reset outer margin on collapsed card
        val params = view.layoutParams as? LinearLayout.LayoutParams
        params?.marginEnd = 0
        // toInt() drops any fraction, so 12.7 becomes 12.
        params?.topMargin = layout.cardTopMargin.toInt()
        view.layoutParams = params
        view.requestLayout()
    }
}
