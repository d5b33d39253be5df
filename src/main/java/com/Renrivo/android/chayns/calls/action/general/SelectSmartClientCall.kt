/*
 * Opens a smart client for a site. siteId is the only required value, while folderId, mailId and
 * type may stay null and are passed to execute as they are.
 */
package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall

class SelectSmartClientCall : BaseChaynsCall() {
    lateinit var siteId: String
    var folderId: String? = null
    var mailId: String? = null
    var type: String? = null

    override fun filterRequiredParameters(): Array<Any> {
        return arrayOf(siteId)
    }

    override fun call() {
        execute(siteId, folderId, mailId, type)
    }
}
