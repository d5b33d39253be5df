/*
 * Reloads the tabs after a tabs-changed event and then chooses a tab: the first tapp when needed,
 * the previous tab on left-menu-only changes, and otherwise a delayed reselection.
 */
package com.Renrivo.android.slitte

import com.Renrivo.android.slitte.data.model.TabGroup
import com.Renrivo.android.slitte.events.OnSelectTapEvent
import com.Renrivo.android.slitte.manager.TabManager
import com.Renrivo.android.slitte.network.events.OnTabsChangedEvent

/**
 * Reloads the tabs after they changed and selects a fitting tab.
 */
fun handleTabsChanged(tabs: List<TabGroup>?, event: OnTabsChangedEvent?) {
    val activity = SlitteActivity.instance ?: return
    // A null or empty list leaves the tabs untouched.
    if ((tabs?.size ?: 0) == 0) return

    // This is read before loadTabs so the left-menu-only case below can use it.
    val lastTabName = activity.currentTabName
    activity.loadTabs(false)

    if (activity.bottomNavigationView.menu.size() <= 0) {
        // If the bottom menu is empty after reloading, the first tapp is selected.
        activity.onSelectTabEvent(OnSelectTapEvent(SlitteApp.getFirstTappId(), null, OnSelectTapEvent.TapEventType.FIRSTTAPP, false))
    }

    val currentTappId = TabManager.INSTANCE.currentTappId
    // Ids at or below zero fall back to the first tapp, except -2 and the david3 tapp id.
    if (currentTappId <= 0 && currentTappId != -2) {
        val act = SlitteActivity.instance
        val david3TappId = act?.resources?.getInteger(R.integer.david3_tappid)
        if (act == null || act.resources == null || currentTappId != david3TappId) {
            activity.onSelectTabEvent(OnSelectTapEvent(SlitteApp.getFirstTappId(), null, OnSelectTapEvent.TapEventType.FIRSTTAPP, false))
        }
    }

    if (event != null && event.isOnlyLeftMenuChange) {
        activity.onSelectTabEvent(OnSelectTapEvent(lastTabName, null, _type = OnSelectTapEvent.TapEventType.UNKNOWN))
        return
    }

    val handler = SlitteActivity.UIHandler
    if (handler != null) {
        // After 200 ms the wait cursor is hidden. The current tab is reselected only if the
        // activity is not paused and was started by the splash notification intent.
        handler.postDelayed(Runnable {
            activity.hideWaitCursor()
            if (activity.activityPaused) {
                return@Runnable
            }
            val intent = activity.intent
            if (intent != null && intent.action == "com.Renrivo.android.slitte.SPLASH_INTENT_NOTIFICATION") {
                activity.onSelectTabEvent(OnSelectTapEvent(activity.currentTabName, null, event != null && event.isForceCloseDrawer))
            }
        }, 200L)
    }
}
