/*
 * Sends the required uri and the useNativeQueue flag to execute, and the flag stays false unless
 * it is set.
 */
package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall

class SpotifyModifyQueueCall : BaseChaynsCall() {
    private lateinit var uri: String
    private var useNativeQueue: Boolean = false

    override fun filterRequiredParameters(): Array<Any?> {
        return arrayOf(uri)
    }

    override fun call() {
        execute(uri, useNativeQueue)
    }
}
