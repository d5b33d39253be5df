/*
 * Sets the admin switch. Only when a callback is given is the resulting mode wrapped in
 * SetAdminSwitchResponse and injected.
 */
package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall

class SetAdminSwitchCall : BaseChaynsCall() {
    private var callback: String? = null

    override fun call() {
        if (callback != null) {
            execute({ mode: Int -> injectJavascript(callback, SetAdminSwitchResponse(mode)) })
        } else {
            // With no callback, null is passed where the handler would go.
            execute(null)
        }
    }

    data class SetAdminSwitchResponse(private val mode: Int)
}
