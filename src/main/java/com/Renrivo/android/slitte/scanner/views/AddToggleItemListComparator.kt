/*
 * Sorts ToggleItem values by priority, lowest priority first.
 */
package com.Renrivo.android.slitte.scanner.views

import com.example.paneltest.cameraPreview.ToggleItem

class AddToggleItemListComparator : Comparator<ToggleItem> {
    override fun compare(
        firstItems: ToggleItem,
        secondItems: ToggleItem
    ): Int {
        // Equal priorities return zero, which leaves their relative order to the sorting call.
        return compareValues(firstItems.priority, secondItems.priority)
    }
}
