/*
 * Turns a stored ordinal into a permission type, passes it to execute and injects each result into
 * the JavaScript callback.
 */
package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall
import com.google.gson.annotations.SerializedName

class IsPermissionGrantedCall : BaseChaynsCall() {
    /**
     * Holds LOCATION's ordinal, 0, so parsePermissionType resolves it to LOCATION.
     */
    private val permission = PERMISSIONS.LOCATION.ordinal

    private lateinit var callback: String

    /**
     * Returns the constant whose ordinal matches, for example 1 gives BLUETOOTH; any other value
     * gives null.
     */
    private fun parsePermissionType(): PERMISSIONS? {
        for (permission in PERMISSIONS.values()) {
            if (permission.ordinal == this.permission) {
                return permission
            }
        }
        return null
    }

    override fun filterRequiredParameters(): Array<Any?> = arrayOf(callback)

    override fun call() {
        execute(parsePermissionType()) { injectJavascript(callback, it) }
    }

    data class IsPermissionGrantedCallResponse(
            @SerializedName("enabled")
            val isEnabled: Boolean,
            @SerializedName("activated")
            val isActivated: Boolean
    )

    internal enum class PERMISSIONS {
        LOCATION,
        BLUETOOTH
    }
}
