/*
 * Reports the package names that execute returns as a list. GetSharingAppsResponse copies every
 * name and adds the ordinal of each KNOWN_SHARING_APPS entry that recognizes it. The response is
 * then injected into the callback.
 */
package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall

class GetSharingApps : BaseChaynsCall() {

    private lateinit var callback: String

    override fun filterRequiredParameters() = arrayOf<Any?>(callback)

    override fun call() {
        injectJavascript(callback, GetSharingAppsResponse(
                execute() as ArrayList<String>?))
    }

    private inner class GetSharingAppsResponse(packageNames: ArrayList<String>?) {

        private val availableSharingApps = ArrayList<Int>()
        private val availableAndroidApps = ArrayList<String>()

        init {
            // A null or empty list produces two empty lists, not an error.
            if (packageNames != null && packageNames.size > 0) {
                for (_packageName in packageNames) {
                    availableAndroidApps.add(_packageName)
                    // Every matching entry adds its ordinal and duplicates are kept, so two
                    // packages matching the same entry add that ordinal twice.
                    for (sharingApp in ShareContentCall.KNOWN_SHARING_APPS.values()) {
                        if (sharingApp.isKnown(_packageName)) {
                            availableSharingApps.add(sharingApp.ordinal)
                        }
                    }
                }
            }
        }
    }
}
