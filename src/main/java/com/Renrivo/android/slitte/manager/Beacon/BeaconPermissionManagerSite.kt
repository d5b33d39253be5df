package com.Renrivo.android.slitte.manager.Beacon

import android.content.Context
import com.Renrivo.android.slitte.SlitteApp

/**
 * Remembers the sites for which the beacon permissions were asked, so that each site asks once.
 */
class BeaconPermissionManagerSite {
    private val preferences
        get() = SlitteApp.getAppContext()!!.getSharedPreferences("beacon_permission_sites", Context.MODE_PRIVATE)

    fun wasBeaconPermissionRequestedForSite(siteId: String): Boolean = preferences.getBoolean(siteId, false)

    fun saveBeaconPermissionRequestedForSite(siteId: String) {
        preferences.edit().putBoolean(siteId, true).apply()
    }
}
