/*
 * Carries beacon-detection settings, set either through the full constructor or left at defaults,
 * and forwards all five values in one execute call.
 */
package com.Renrivo.android.chayns.calls.action.general

import androidx.annotation.Keep
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall

@Keep
class DetectBeaconsCall : BaseChaynsCall {
    var beaconIds = emptyArray<String>()
    var timeout = 0
        private set
    var cancel = false
        private set
    var notificationTitle: String? = null
        private set
    var notificationText: String? = null
        private set

    constructor() : super()

    constructor(beaconIds: Array<String>, timeout: Int, cancel: Boolean, notificationTitle: String?, notificationText: String?) : super() {
        this.beaconIds = beaconIds
        this.timeout = timeout
        this.cancel = cancel
        this.notificationTitle = notificationTitle
        this.notificationText = notificationText
    }

    /**
     * No filterRequiredParameters override exists here, so defaults such as an empty id array or a
     * timeout of 0 reach execute unchanged.
     */
    override fun call() {
        execute(beaconIds, timeout, cancel, notificationTitle, notificationText)
    }
}
