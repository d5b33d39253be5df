/*
 * Asks the host for the access state of the listed fields and hands the outcome to a JavaScript
 * function. call passes fields to execute and injects whatever its callback receives into the
 * function named by callback. The nested enums give the integer codes that AccessStateResult
 * stores per field.
 */
package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall

class GetAccessStateCall : BaseChaynsCall() {
    lateinit var callback: String
    var fields: List<String> = ArrayList()

    override fun filterRequiredParameters(): Array<Any?> =
        arrayOf(callback)

    override fun call() {
        // An empty callback name ends the call before execute runs, so nothing is injected.
        if (callback.isEmpty())
            return

        execute(fields) {
            injectJavascript(callback, it)
        }
    }

    enum class PermissionStatus(val value: Int) {
        ERROR(-1),
        NOT_GRANTED(1),
        GRANTED(2),
        CAN_NOT_REQUEST(3),
        SHOULD_NOT_REQUEST(4)
    }

    enum class DeviceStatus(val value: Int) {
        ERROR(-1),
        DISABLED(1),
        ENABLED(2),
        NO_PERMISSION(3),
        NOT_AVAILABLE(4)
    }

    class AccessStateResult(
        // HashMap key: Field, value: DeviceStatus
        var deviceStatus: HashMap<String, Int>,
        // HashMap key: Field, value: PermissionStatus
        var permissionStatus: HashMap<String, Int>
    )
}
