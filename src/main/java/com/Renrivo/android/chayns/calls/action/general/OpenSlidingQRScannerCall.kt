/*
 * Passes the cancel flag and the inherited addJSONParam to execute, and reports cancel as its
 * required parameter.
 */
package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall

class OpenSlidingQRScannerCall : BaseChaynsCall() {

    private var cancel = false

    override fun call() {
        execute(cancel, addJSONParam)
    }

    override fun filterRequiredParameters(): Array<Any?>? =
        arrayOf(cancel)
}
