/*
 * Checks the login input, then hands the client and login settings to execute. Execute also
 * receives a callback that reports an integer result code to loginCallback.
 */
package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall

class SpotifyInitCall : BaseChaynsCall() {
    private lateinit var clientId: String
    private lateinit var clientName: String
    private var showLoginDialog = false
    private var autoLogin = false
    private var username: String? = null
    private var password: String? = null
    private var loginCallback: String? = null

    override fun filterRequiredParameters(): Array<Any?> {
        return arrayOf(clientId, clientName, showLoginDialog, autoLogin)
    }

    override fun call() {
        val callback: (Int) -> Unit =
            { errorCode: Int -> injectJavascript(loginCallback, errorCode) }

        // Auto login needs both a username and a password. If either is null, -1 is reported and
        // execute never runs.
        if (autoLogin && (username == null || password == null)) {
            callback(ERROR_MISSING_CREDENTIALS)
            return
        }

        execute(
            clientId,
            clientName,
            showLoginDialog,
            autoLogin,
            username,
            password,
            callback,
        )
    }

    /**
     * A result of 1 means success and negative values mean errors, and this class itself raises
     * only -1.
     */
    companion object {
        const val SUCCESS = 1
        const val ERROR_MISSING_CREDENTIALS = -1
        const val ERROR_ROUTINE_FAILED = -2
        const val ERROR_SPOTIFY_UNKNOWN = -3
    }
}
