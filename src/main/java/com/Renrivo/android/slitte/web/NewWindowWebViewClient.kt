/*
 * Routes WebView link clicks: http and https links open through an ACTION_VIEW intent started from
 * the wrapped ChaynsWebView's activity, after SlitteURLHelper.checkAndCorrectUrl has passed over
 * the URL, while other schemes get WebViewClient's default handling.
 */
package com.Renrivo.android.slitte.web

import android.content.Intent
import android.net.Uri
import android.webkit.URLUtil
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient

import com.Renrivo.android.helpers.SlitteURLHelper
import com.renrivo.javaLogger.Log
import com.renrivo.loggerInterface.LogData

/**
 * Only network URLs are handed to an outside app; the WebView's default handling runs for
 * every other request.
 */
class NewWindowWebViewClient(
    private val chaynsWebView: ChaynsWebView
) : WebViewClient() {
    override fun shouldOverrideUrlLoading(
        view: WebView?,
        request: WebResourceRequest?
    ): Boolean {
        // A null request or URL makes isNetworkUrl false, so such requests take the default
        // branch.
        return if (URLUtil.isNetworkUrl(request?.url?.toString())) {
            openBrowser(SlitteURLHelper.checkAndCorrectUrl(request?.url?.toString()))
            // Returning true keeps the WebView from loading the URL itself, even when starting the
            // activity fails.
            true
        } else {
            super.shouldOverrideUrlLoading(view, request)
        }
    }

    private fun openBrowser(url: String) {
        try {
            chaynsWebView.chaynsWebView.activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e(ChaynsWebView.TAG, e, "shouldOverrideUrlLoading exception",
                LogData().add("url", url)
            )
        }
    }
}
