/*
 * Holds a target language and a reload flag, and passes both unchanged to execute when called.
 */
package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall

class SetUserLanguageCall : BaseChaynsCall() {

    var reloadOwnPage: Boolean = true

    var lang: String? = null

    override fun call() {
        execute(lang,reloadOwnPage)
    }
}
