/*
 * Holds a login result: provider and token are fixed at construction, while state, error, code and
 * redirect URI can be set afterwards.
 */
package com.Renrivo.android.chayns.calls.data

import com.Renrivo.android.chayns.calls.action.general.AuthProvidersLoginCall

class AuthLoginResponse (val provider: AuthProvidersLoginCall.AuthProvider?, val token: String?) {

    var loginState = 0
    var error: String? = null
    var authorizationCode: String? = null
    var redirectURI: String? = null
}
