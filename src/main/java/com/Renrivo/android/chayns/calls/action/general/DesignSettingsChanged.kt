/*
 * Passes a callback to the base execute that injects each result into JavaScript under the
 * callback name.
 */
package com.Renrivo.android.chayns.calls.action.general

import androidx.annotation.Keep
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall

@Keep
class DesignSettingsChanged : BaseChaynsCall() {

    private lateinit var callback: String

    override fun filterRequiredParameters(): Array<Any?> {
        return arrayOf(callback)
    }

    override fun call() {
        execute { result -> injectJavascript(callback, result) }
    }

    /**
     * Holds colorMode as a bare Int, and this class gives its values no meaning.
     */
    data class DesignSettingsResponse(var colorMode: Int)
}
