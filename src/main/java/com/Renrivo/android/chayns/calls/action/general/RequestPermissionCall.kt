/*
 * Turns a numeric permission code into a PERMISSIONS entry, passes that entry to execute, and
 * returns the Boolean that execute yields to the callback as an enabled flag.
 */
package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall

class RequestPermissionCall : BaseChaynsCall() {
    private lateinit var callback: String
    private var permission: Int = -1

    enum class PERMISSIONS {
        CALENDAR,
        CAMERA,
        CONTACTS,
        LOCATION,
        PHONE,
        SENSORS,
        SMS,
        STORAGE,
        MICROPHONE,
        BLUETOOTH;

        companion object {
            /**
             * Matches by ordinal, so 1 yields CAMERA and 9 yields BLUETOOTH; reordering or
             * inserting entries changes which number means which entry.
             */
            fun parseFromValue(value: Int): PERMISSIONS? {
                for (entry in values()) {
                    if (entry.ordinal == value) return entry
                }

                return null
            }
        }
    }

    override fun filterRequiredParameters(): Array<Any?> {
        return arrayOf(callback, permission)
    }

    override fun call() {
        // An unset permission stays -1, which matches no ordinal, so the call ends without
        // executing or answering the callback.
        val permissions = PERMISSIONS.parseFromValue(permission) ?: return
        execute(permissions) { it: Boolean ->
            injectJavascript(callback, RequestCamMicPermissionCallResponse(it))
        }
    }

    private data class RequestCamMicPermissionCallResponse(val enabled: Boolean)
}
