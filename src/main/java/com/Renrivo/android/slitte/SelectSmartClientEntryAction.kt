package com.Renrivo.android.slitte

/**
 * Selects the entry at [index] of the smart client menu, as a tap on it would: the menu marks it
 * and the smart client shows its folder.
 */
class SelectSmartClientEntryAction(index: Int, activity: SlitteActivity) {
    init {
        val menu = activity.davidMenuCustomView
        val tab = menu?.getMenuItemAt(index)?.tab
        if (menu != null && tab != null) {
            activity.davidMenuCurrentIndex = index
            menu.setSelectionIndex(index)
            activity.selectSmartClient(true, tab)
        }
    }
}
