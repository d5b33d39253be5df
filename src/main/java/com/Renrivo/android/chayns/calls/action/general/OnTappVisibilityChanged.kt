/*
 * Hands execute a handler and, for each TappEvent passed to it, injects that event's ordinal into
 * the JavaScript callback.
 */
package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall

class OnTappVisibilityChanged : BaseChaynsCall() {
    private lateinit var callback: String

    override fun filterRequiredParameters(): Array<Any?> = arrayOf(callback)

    override fun call() {
        execute { event: TappEvent ->
            injectJavascript(callback, OnTappVisibilityChangedResponse(event.ordinal))
        }
    }

    private data class OnTappVisibilityChangedResponse(
        private val tappEvent: Int)

    /**
     * Events are sent by ordinal, so ON_SHOW is 0 and ON_CLOSE_CC_SCANNER is 4; reordering these
     * constants changes the numbers sent.
     */
    enum class TappEvent {
        ON_SHOW,
        ON_HIDE,
        ON_REFRESH,
        ON_OPEN_CC_SCANNER,
        ON_CLOSE_CC_SCANNER
    }
}
