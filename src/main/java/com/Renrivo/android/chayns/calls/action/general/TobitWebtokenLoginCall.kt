/*
 * Passes tobitAccessToken, alias and password to execute; only the lateinit token is required,
 * while alias and password may stay null.
 */
package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall

class TobitWebtokenLoginCall : BaseChaynsCall() {
    private lateinit var tobitAccessToken: String
    private var alias: String? = null
    private var password: String? = null

    override fun filterRequiredParameters(): Array<Any?> = arrayOf(tobitAccessToken)

    override fun call() {
        execute(tobitAccessToken, alias, password)
    }
}
