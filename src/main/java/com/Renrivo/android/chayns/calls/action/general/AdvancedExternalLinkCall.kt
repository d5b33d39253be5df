/*
 * Forwards nine link options to the executor as a positional array. It uses no callback and no
 * required parameters, and ignores the result.
 */
package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall

class AdvancedExternalLinkCall : BaseChaynsCall() {
    private var siteId: String? = null
    private var color: String? = null
    private var colorMode: Int = 0
    private var tappIdUrl: String? = null
    private var title: String? = null
    private var noPushCheck: Boolean = false
    private var login: Boolean? = null
    private var param: String? = null
    private var customDomain: String? = null

    override fun call() {
        // The executor sees only positions, so swapping two arguments would pass, say, title as
        // tappIdUrl.
        execute(siteId, color, colorMode, tappIdUrl, title, noPushCheck, login, param, customDomain)
    }
}
