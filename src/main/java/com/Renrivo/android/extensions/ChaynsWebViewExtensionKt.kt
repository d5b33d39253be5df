/*
 * Builds a text id for the web view behind an IChaynsWebView.
 */
package com.Renrivo.android.extensions

import com.Renrivo.android.slitte.web.ChaynsCallsImpl
import com.Renrivo.android.slitte.web.ChaynsLocationWebView
import com.Renrivo.android.slitte.web.ChaynsWebView
import com.Renrivo.android.slitte.web.IChaynsWebView

fun IChaynsWebView.getSourceId(extension: String? = null) : String {
    val webView = (this as? ChaynsCallsImpl)?.chaynsWebView
    // ChaynsLocationWebView is checked first, so it wins if a view matches both types. When the
    // receiver is not a ChaynsCallsImpl or no URL is found, the source is "Missing webview".
    // Example: extension "x-" with tappID 5 gives "x-5".
    val source = when(webView) {
        is ChaynsLocationWebView -> webView.siteId ?: webView.url
        is ChaynsWebView -> webView.chaynsWebView.tab?.tappID?.toString() ?: webView.url
        else -> webView?.url
    } ?: "Missing webview"

    // A null extension adds nothing to the result.
    return "${extension ?: ""}$source"
}
