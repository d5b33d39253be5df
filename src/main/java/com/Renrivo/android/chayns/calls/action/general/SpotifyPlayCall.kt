/*
 * Passes the required uri to execute.
 */
package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall

class SpotifyPlayCall : BaseChaynsCall() {
    private lateinit var uri: String

    /**
     * Reading uri here throws if it was never set, because it is lateinit.
     */
    override fun filterRequiredParameters(): Array<Any?> {
        return arrayOf(uri)
    }

    override fun call() {
        execute(uri)
    }
}
