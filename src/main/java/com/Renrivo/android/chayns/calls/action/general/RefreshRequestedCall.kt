/*
 * Passes execute a lambda that injects null into the callback, or passes null itself when callback
 * is null.
 */
package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall

class RefreshRequestedCall : BaseChaynsCall() {

    private var callback: String? = null

    override fun call() {
        execute(callback?.let {
            {
                injectJavascript(callback, null)
            }
        })
    }
}
