/*
 * Event describing a tab change: one constructor sets the forced drawer show and close flags, the
 * other marks a left-menu-only change; flags it does not set stay false.
 */
package com.Renrivo.android.slitte.network.events

public class OnTabsChangedEvent {
    var isOnlyLeftMenuChange: Boolean = false
        private set
    var isForceShowDrawer = false
        private set
    var isForceCloseDrawer = false
        private set

    constructor(_showDrawer: Boolean, _closeDrawer: Boolean) {
        isForceShowDrawer = _showDrawer
        isForceCloseDrawer = _closeDrawer
    }

    constructor(_onlyLeftMenuChange: Boolean) {
        this.isOnlyLeftMenuChange = _onlyLeftMenuChange
    }
}
