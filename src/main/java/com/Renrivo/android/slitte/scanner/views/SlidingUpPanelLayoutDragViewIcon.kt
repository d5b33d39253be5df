/*
 * Restyles the panel binding's round image: it optionally swaps the drawable, sets or clears a
 * multiply color filter, can store that filter on the panel, and shrinks the image by an offset.
 */
package com.Renrivo.android.slitte.scanner.views

import android.graphics.PorterDuff
import android.view.ViewGroup

internal fun SlidingUpPanelLayout.applyDragViewIcon(
    drawableResource: Int?,
    color: Int?,
    saveColor: Boolean,
    offset: Int?,
    spacing: Int,
) {
    drawableResource?.let { binding.roundImage.setImageResource(it) }

    if (color != null) binding.roundImage.setColorFilter(
        color,
        PorterDuff.Mode.MULTIPLY
    ) else binding.roundImage.clearColorFilter()

    // Read after the set or clear above, so it captures the filter just applied, or none after a
    // clear.
    if (saveColor) currentDraggingIconColorFilter = binding.roundImage.colorFilter

    offset?.let {
        (binding.roundImage.layoutParams as? ViewGroup.MarginLayoutParams)?.run {
            width = draggingIconHeight - it
            height = draggingIconHeight - it
            // For example, offset 10 with spacing 2 gives a size of draggingIconHeight minus 10
            // and a bottomMargin of 3; offset 0 gives margin 0.
            bottomMargin = if (it == 0) 0 else (it / 2) - spacing
        }
    }
}
