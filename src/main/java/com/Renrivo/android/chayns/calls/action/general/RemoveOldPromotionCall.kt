/*
 * Runs the inherited execute with no arguments and, when its block runs, injects the callback with
 * a null payload.
 */
package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall

class RemoveOldPromotionCall : BaseChaynsCall() {

    private var callback: String? = null

    override fun call() {
        execute {
            injectJavascript(callback, null)
        }
    }
}
