/*
 * Asks execute for a fresh token and injects the returned token info into callback, which may be
 * null.
 */
package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall

class SpotifyForceRenewToken : BaseChaynsCall() {
    var callback: String? = null

    override fun call() {
        execute({ tokenInfo: Any? -> injectJavascript(callback, tokenInfo) })
    }

    class TokenInfo(var token: String?) {
        var error: String? = null
    }
}
