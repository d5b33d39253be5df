/*
 * Logs a warning that a custom domain is not a bare domain, with the web view URL, the domain and
 * the URL attached. The exception is never thrown; it only carries the message into the log.
 */
package com.Renrivo.android.slitte.web.call

import com.renrivo.javaLogger.Log
import com.renrivo.loggerInterface.LogData
import java.net.URL

internal class CustomDomainWarning(
    private val webDialogUrl: String,
    private val customDomain: String,
    private val cUrl: URL
) {
    fun invoke() {
        Log.w(
            ChaynsUIActionFactory.TAG,
            IllegalArgumentException("CustomDomain should only be domain"),
            "Wrong custom domain",
            LogData()
                .add("webViewUrl", webDialogUrl)
                .add("customDomain", customDomain)
                .add("cUrl", cUrl)
        )
    }
}
