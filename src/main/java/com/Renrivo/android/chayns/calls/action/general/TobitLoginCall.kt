package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall

/**
 * Logs the user in (or confirms the login) and answers with the login state.
 */
class TobitLoginCall : BaseChaynsCall() {
    private var urlParam: String = ""
    private var fbPermissions: ArrayList<String>? = null
    private var confirmLogin = false
    private var callback: String? = null

    override fun call() {
        execute(urlParam, fbPermissions, confirmLogin) { result: Any -> injectJavascript(callback, result) }
    }

    /**
     * The page receives the ordinal, as in TobitLoginResponse.
     */
    enum class STATES {
        SUCCESS,
        CANCEL,
        ALREADY_LOGGED_IN,
        FACEBOOK,
        TOBIT
    }

    class TobitLoginCallResponse(state: STATES) {
        private val loginState: Int = state.ordinal
    }
}
