/*
 * Passes a background color and a fixed bounces value of true to execute when called.
 */
package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall

class SetWebViewOptionsCall : BaseChaynsCall() {

    private var backgroundColor: String? = null

    private val bounces = true

    override fun call() {
        execute(backgroundColor,bounces)
    }
}
