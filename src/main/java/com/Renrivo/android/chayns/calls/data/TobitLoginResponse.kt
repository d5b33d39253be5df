/*
 * Keeps a login state, stored as the ordinal of TobitLoginCall.STATES, together with an access
 * token. Reordering that enum's constants would change the stored number.
 */
package com.Renrivo.android.chayns.calls.data

import com.Renrivo.android.chayns.calls.action.general.TobitLoginCall

class TobitLoginResponse internal constructor(state: TobitLoginCall.STATES, token: String) {
    private var loginState = 0
    private var tobitAccessToken: String? = null

    init {
        this.loginState = state.ordinal
        this.tobitAccessToken = token
    }
}
