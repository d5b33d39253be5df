/*
 * Forwards the optional scanner bounce interval and the no-sites flag to execute, and either one
 * may be null.
 */
package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall

class ShowTutorialCall : BaseChaynsCall() {
    private var scannerBounceInterval: Long? = null
    private var showNoSitesView: Boolean? = null

    override fun call() {
        execute(scannerBounceInterval, showNoSitesView)
    }
}
