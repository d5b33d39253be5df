/*
 * Starts a login through an authentication provider chosen by number and returns the outcome to
 * JavaScript. The provider number becomes an AuthProvider, and execute runs the login with the
 * scope and the forceWeb flag. The result is wrapped in a response object that copies token, code,
 * redirect URI, error and state before it is injected under the callback name.
 */
package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall
import com.Renrivo.android.chayns.calls.data.AuthLoginResponse

class AuthProvidersLoginCall(
) : BaseChaynsCall() {

    private var provider: Int? = null
    private lateinit var callback: String
    private var forceWeb = false
    private var scope: Array<String>? = null

    enum class AuthProvider {
        Facebook,
        Google,
        Azure,
        Amazon,
        Instagram,
        Twitter,
        PayPal,
        Apple;

    }

    enum class LoginStates(val value: Int) {
        Successful(0), Canceled(1), Error(2);

    }

    private inner class AuthProvidersLoginCallResponse(
        response: AuthLoginResponse?
    ) {

        private val token: String? = response?.token
        /**
         * The provider goes back out as its ordinal, the same numbering that parseProvider reads
         * from the request.
         */
        private val provider: Int? = response?.provider?.ordinal
        private val authorizationCode: String? = response?.authorizationCode
        private val redirectURI: String? = response?.redirectURI
        private val error: String? = response?.error
        /**
         * With no response, loginState falls back to the value of LoginStates.Error.
         */
        private val loginState: Int = response?.loginState ?: LoginStates.Error.value

    }

    /**
     * Matches the stored number against enum ordinals: 1 gives Google and 7 gives Apple, while
     * null or any number from 8 up gives null.
     */
    private fun parseProvider() = AuthProvider.values().find {
        it.ordinal == provider
    }

    override fun filterRequiredParameters() = arrayOf(parseProvider(), callback)

    override fun call() {
        execute(parseProvider(), { it: Any? ->
            // A result that is not an AuthLoginResponse becomes null, leaving every field null and
            // loginState set to LoginStates.Error.
            injectJavascript(callback, AuthProvidersLoginCallResponse(it as? AuthLoginResponse))
        }, scope, forceWeb)
    }

}
