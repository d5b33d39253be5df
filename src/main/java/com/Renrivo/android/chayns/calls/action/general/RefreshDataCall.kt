/*
 * Triggers a data refresh for the requested type. For each DATA_TYPE the lambda receives, it
 * injects that constant's number into the callback, e.g. TAPPS yields RefreshDataCallResponse(8).
 */
package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall

class RefreshDataCall : BaseChaynsCall() {

    private var type: Int = 0
    private lateinit var callback: String

    /**
     * Values are distinct powers of two, so any OR-combination is unique, e.g. USER_DATA | TAPPS =
     * 12.
     */
    enum class DATA_TYPE(val value: Int) {
        LOCATION_DATA(1),
        DEVICE_DATA(2),
        USER_DATA(4),
        TAPPS(8),
        BEACONS(16),
        CHAYNS_ID(32),
        CHAYNS_ID_CONTENT(64),
        RENEW_TOKEN(128),

    }

    override fun filterRequiredParameters(): Array<Any> {
        return arrayOf(callback)
    }

    override fun call() {
        execute(type, { data_type: DATA_TYPE -> injectJavascript(callback, RefreshDataCallResponse(data_type.value)) })
    }

    data class RefreshDataCallResponse(val type: Int)
}
