/*
 * Forwards fadeDuration to execute only when it is set, and when it is null, call does nothing.
 */
package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall

class SpotifySetConfigCall : BaseChaynsCall() {
    private var fadeDuration: Long? = null

    override fun filterRequiredParameters(): Array<Any?> {
        return arrayOf(fadeDuration)
    }

    override fun call() {
        fadeDuration?.let { fadeDuration -> execute(fadeDuration) }
    }
}
