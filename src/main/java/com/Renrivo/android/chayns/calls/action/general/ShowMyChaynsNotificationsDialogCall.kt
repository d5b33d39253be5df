/*
 * Passes a required site id and an optional location id to execute; no result is sent back to any
 * script.
 */
package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall

class ShowMyChaynsNotificationsDialogCall : BaseChaynsCall() {

    private lateinit var siteId: String
    private var locationId: String? = null

    override fun filterRequiredParameters(): Array<Any?> {
        return arrayOf(siteId)
    }

    override fun call() {
        execute(siteId, locationId)
    }

}
