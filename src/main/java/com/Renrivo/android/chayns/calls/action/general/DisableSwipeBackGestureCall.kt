/*
 * Forwards the enabled flag to execute and, on completion, injects null into JavaScript under the
 * optional callback name.
 */
package com.Renrivo.android.chayns.calls.action.general

import androidx.annotation.Keep
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall

@Keep
class DisableSwipeBackGestureCall : BaseChaynsCall() {

    var enabled = false
    var callback: String? = null

    override fun filterRequiredParameters(): Array<Any?> {
        return arrayOf(enabled)
    }

    override fun call() {
        execute({ injectJavascript(callback, null) }, enabled)

    }
}
