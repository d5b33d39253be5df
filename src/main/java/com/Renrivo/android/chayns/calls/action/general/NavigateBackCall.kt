/*
 * Triggers back navigation through execute, with no parameters or callback.
 */
package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall

class NavigateBackCall : BaseChaynsCall() {

    override fun call() {
        execute()
    }
}
