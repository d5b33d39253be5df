/*
 * Takes the background colour and scroll mode that execute returns as a Pair, and injects them as
 * a hex colour string and a bounces flag.
 */
package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall

class GetWebViewOptionsCall : BaseChaynsCall() {

    private lateinit var callback: String

    override fun filterRequiredParameters() = arrayOf<Any?>(callback)

    override fun call() {

        val webViewOptions = execute() as Pair<Int, Int>

        val backgroundColor = webViewOptions.first
        val webViewScrollMode = webViewOptions.second

        injectJavascript(callback, GetWebViewOptionsCallResponse(
                backgroundColor,
                webViewScrollMode))
    }

    private inner class GetWebViewOptionsCallResponse {
        private val backgroundColor: String
        private val bounces: Boolean

        constructor(backgroundColor: Int,
                    webViewScrollMode: Int) {

            // The mask drops the alpha byte. For example, ARGB 0x80FF0000 gives 0xFF0000, which
            // formats as #FF0000.
            this.backgroundColor = String.format("#%06X", 0xFFFFFF and backgroundColor)
            // Only scroll mode 1 gives true; every other value gives false.
            this.bounces = webViewScrollMode == 1
        }
    }
}
