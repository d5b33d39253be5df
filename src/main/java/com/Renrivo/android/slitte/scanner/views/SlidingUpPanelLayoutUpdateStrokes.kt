/*
 * Applies one border color, at the panel's borderSize width, to all three border shapes at once.
 */
package com.Renrivo.android.slitte.scanner.views

internal fun SlidingUpPanelLayout.updateStrokes(borderColor: Int) {
    draggingBackgroundBorderShape.setStroke(borderSize, borderColor)
    draggingBorderShape.setStroke(borderSize, borderColor)
    topCircleBorderShape.setStroke(borderSize, borderColor)
}
