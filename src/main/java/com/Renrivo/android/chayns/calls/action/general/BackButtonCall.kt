/*
 * Forwards the back-button enabled flag to execute and, when execute calls back, notifies the
 * JavaScript callback with no payload; only enabled is listed as required.
 */
package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall

class BackButtonCall : BaseChaynsCall() {

    private var callback: String? = null
    private var enabled = false

    override fun filterRequiredParameters() = arrayOf(enabled)

    override fun call() {
        execute(enabled) {
            injectJavascript(callback, null)
        }
    }
}
