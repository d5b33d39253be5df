package com.Renrivo.android.slitte.components

import android.content.Context
import android.view.View
import android.widget.LinearLayout
import com.Renrivo.android.slitte.SlitteApp
import com.Renrivo.android.slitte.data.model.Tab

/**
 * A row of equal-width [CustomBottomNavigationMenuItem]s, one per tab; tabs with showTab false keep
 * their slot but stay invisible. In the main menu, the tabs that SlitteApp puts into the "more" list
 * give way to one more item at the end, which opens that list. One item at a time is selected
 * (index -1: none).
 */
class CustomBottomNavigationView(
    context: Context,
    tabs: ArrayList<Tab>,
    hideText: Boolean,
    isMainMenu: Boolean,
    startWithSmartClient: Boolean,
) : LinearLayout(context) {

    val menuItems = ArrayList<CustomBottomNavigationMenuItem?>()

    var selectionIndex = -1
        @JvmName("assignSelectionIndex") set(value) {
            field = value
            refreshSelection()
        }

    val currentTabIndex: Int
        get() = selectionIndex

    init {
        orientation = HORIZONTAL
        val moreTabs = if (isMainMenu) SlitteApp.myChaynsMoreViewTapps() else ArrayList()
        val shownTabs = if (moreTabs.isEmpty()) tabs else ArrayList(tabs.filter { tab -> moreTabs.none { it.tappID == tab.tappID } }).apply {
            add(Tab().apply { name = Tab.TAB_MORE; text = Tab.TAB_MORE; icon = "fa-ellipsis" })
        }
        shownTabs.forEachIndexed { index, tab ->
            val item = CustomBottomNavigationMenuItem(
                context, tab, hideText, { clicked -> selectionIndex = clicked }, index,
                moreTabs.isNotEmpty() && index == shownTabs.lastIndex, isMainMenu, startWithSmartClient,
            )
            item.visibility = if (tab.isShowTab) View.VISIBLE else View.INVISIBLE
            addView(item, LayoutParams(0, LayoutParams.MATCH_PARENT, 1f))
            menuItems.add(item)
        }
        refreshSelection()
    }

    fun getMenuItemAt(index: Int): CustomBottomNavigationMenuItem? = menuItems.getOrNull(index)

    fun getMenuItemByTabId(tabId: Int): CustomBottomNavigationMenuItem? = menuItems.firstOrNull { it?.tab?.tappID == tabId }

    fun setSelectionIndex(index: Int) {
        selectionIndex = index
    }

    /** selects the item of the tapp, or none when no item shows it */
    fun selectTapp(tabId: Int) {
        selectionIndex = menuItems.indexOfFirst { it?.tab?.tappID == tabId }
    }

    fun clearSelection() {
        selectionIndex = -1
    }

    /** applies the selection index to the items again */
    fun refreshSelection() {
        menuItems.forEachIndexed { index, item -> item?.isSelected = index == selectionIndex }
    }

    /** index of the tab whose name or text is [entry] (any case) */
    fun findTabIndexByName(entry: String): Int? =
        menuItems.indexOfFirst { it?.tab?.name.equals(entry, true) || it?.tab?.text.equals(entry, true) }.takeIf { it >= 0 }
}
