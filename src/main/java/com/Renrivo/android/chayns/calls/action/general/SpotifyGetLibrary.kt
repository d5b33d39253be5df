/*
 * Requests the library through execute and injects the result unchanged into the JavaScript
 * callback named by callback, which is required.
 */
package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall

class SpotifyGetLibrary : BaseChaynsCall() {
    private lateinit var callback: String

    override fun filterRequiredParameters(): Array<Any?> {
        return arrayOf(callback)
    }

    override fun call() {
        execute({ library: Any? ->
            injectJavascript(
                callback,
                library
            )
        })
    }
}
