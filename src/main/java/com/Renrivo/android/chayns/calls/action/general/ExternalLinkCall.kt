/*
 * Opens an external link through execute after making sure the URL carries an http or https
 * scheme.
 */
package com.Renrivo.android.chayns.calls.action.general

import androidx.annotation.Keep
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall

@Keep
class ExternalLinkCall : BaseChaynsCall() {

    private lateinit var url: String
    private val inAppBrowser = true
    private val checkForChaynsSite = true

    override fun filterRequiredParameters(): Array<Any?> {
        return arrayOf(url)
    }

    override fun call() {
        url = if (url.startsWith("http://") || url.startsWith("https://")) {
            url
        } else {
            "http://$url"
        }

        execute(url, inAppBrowser, checkForChaynsSite)
    }
}
