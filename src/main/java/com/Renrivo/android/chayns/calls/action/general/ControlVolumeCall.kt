/*
 * Forwards a map of volume values to execute and injects the result into callback only when
 * callback is non-blank.
 */
package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall

class ControlVolumeCall : BaseChaynsCall() {
    lateinit var volumes: HashMap<String, Int>

    var callback: String? = null


    override fun filterRequiredParameters(): Array<Any?> {
        return arrayOf(volumes)
    }

    override fun call() {
        // An empty map returns early, so execute is not reached.
        if (volumes.size == 0) {
            return
        }

        execute(volumes, { it: Any? ->
            val cb = callback
            // The trim drops every character up to the space character, so "  " counts as blank
            // and gets no injection.
            if (cb != null && cb.trim { it <= ' ' } != "") {
                injectJavascript(cb, it)
            }
        })
    }
}
