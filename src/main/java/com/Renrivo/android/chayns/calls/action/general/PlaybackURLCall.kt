/*
 * Hands url and the visible, defaultStream and background flags to execute, reporting only visible
 * and defaultStream as required.
 */
package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall

class PlaybackURLCall : BaseChaynsCall() {
    private val url: String = ""

    private var visible: Boolean = false

    private var defaultStream: Boolean = false

    /**
     * Null by default, unlike the other flags, so execute gets null unless it is assigned.
     */
    private var background: Boolean? = null

    override fun call() {
        execute(
            url,
            visible,
            defaultStream,
            background
        )
    }

    override fun filterRequiredParameters(): Array<Any?>? =
        arrayOf(
            visible,
            defaultStream
        )
}
