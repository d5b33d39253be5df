/*
 * Passes the play flag, false by default, to execute and reports that same flag as the required
 * parameter.
 */
package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall

class PlaybackControlCall : BaseChaynsCall() {
    private var play: Boolean = false

    override fun call() {
        execute(
            play
        )
    }

    override fun filterRequiredParameters(): Array<Any?>? =
        arrayOf(
            play
        )
}
