/*
 * Checks the location permission, passing showAppInfo and requestPermission to execute, and
 * reports the Boolean result to callback as the field enabled.
 */
package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall

/**
 * Diese Methode kann genutzt werden um die Berechtigungen für GPS Callbacks zu prüfen.
 */
class CheckGeoLocationPermissionCall : BaseChaynsCall() {
    private var showAppInfo: Boolean = false

    /**
     * Optional and not listed as required, so a null value can reach injectJavascript.
     */
    private var callback: String? = null

    /**
     * Declared as a val holding true, so this class never changes it; it is passed to execute next
     * to showAppInfo.
     */
    private val requestPermission: Boolean = true


    override fun filterRequiredParameters(): Array<Any?> {
        return arrayOf(showAppInfo)
    }

    override fun call() {
        execute(showAppInfo, requestPermission) { it: Boolean ->
            injectJavascript(callback, CheckGeoLocationCallResponse(
                    it
            ))
        }
    }

    private data class CheckGeoLocationCallResponse(
            val enabled: Boolean
    )
}
