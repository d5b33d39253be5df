/*
 * Turns each Boolean emitted by NetworkUtils.pingCheck into a screen change for one WebView while
 * the app is in the foreground. A false value logs the tab's URL and shows the error screen. A
 * true value with no server error reloads the page, but only if the tapp placeholder container
 * exists. A true value with serverError set shows the server error screen and logs it.
 */
package com.Renrivo.android.slitte.web

import android.webkit.WebView
import com.Renrivo.android.helpers.NetworkUtils
import com.Renrivo.android.slitte.SlitteApp
import com.Renrivo.android.slitte.data.model.Tab
import com.Renrivo.android.slitte.manager.LoginManager
import com.renrivo.javaLogger.Log
import com.renrivo.loggerInterface.LogstashData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Each call starts a new collector on the main thread that is not tied to any lifecycle; a
 * repeated call replaces the previous collector of the same client.
 */
fun ChaynsWebViewClient.instantiateErrorPage(_webView: WebView?) {
    // Cancelling first keeps a single collector per client, because otherwise each call would add
    // another reaction to every ping result.
    errorPageJob?.cancel()
    errorPageJob = CoroutineScope(Dispatchers.Main).launch {


        NetworkUtils.pingCheck.collect {
            // With a null WebView every value is ignored, but collection keeps running.
            _webView?.let { webView ->
                if (SlitteApp.isAppForeground) {
                    // Values that arrive while the app is in the background are dropped and are
                    // not replayed when it returns.
                    if (!it) {
                        // Ping fails - Show error screen
                        withContext(Dispatchers.Main) {

                            (webView.tag as? Tab)?.let { currentTab ->
                                logstashData.add("failingUrl", currentTab.url)
                            }

                            // logstashData is one shared instance, so entries added earlier by any
                            // caller are also sent with this warning.
                            Log.w(
                                    "WebViewClient",
                                    "ping fails showErrorScreen ",
                                    logstashData
                            )

                            showErrorScreen(webView)
                        }
                    } else if (!serverError) {
                        // Ping works - Only disable the error screen if the tapp placeholder container exists
                        if (rlTappPlaceholderContainer != null) {
                            isErrorPage = false
                            // This coroutine is not a child of errorPageJob, so cancelling the
                            // collector does not stop a reload that has already been launched.
                            CoroutineScope(Dispatchers.Main).launch {
                                isErrorPage = false
                                (webView.tag as? Tab)?.let {
                                   // On about:blank there is no page to reload, so the tab's URL
                                   // is loaded instead; for example, a tab with url X over
                                   // about:blank loads X.
                                   if(webView.url == "about:blank"){
                                       webView.loadUrl(it.url!!)
                                   }else {
                                       webView.reload()
                                   }

                                } ?: run {
                                    webView.reload()
                                }
                            }
                        }
                    } else {
                        // Server error - show the server error screen and log it
                        withContext(Dispatchers.Main) {
                            showServerErrorScreen(webView)
                        }

                        Log.w(
                                "HttpServerError",
                                "ShowServerErrorScreen",
                                LogstashData().apply {
                                    // personId is set only for a logged-in user whose ID is not
                                    // empty.
                                    if (LoginManager.getInstance().isLoggedIn()) {
                                        if (!LoginManager.getInstance().personID.isNullOrEmpty()) {
                                            personId = LoginManager.getInstance().personID!!
                                        }
                                    }
                                }.add(
                                        "serverError",
                                        serverError
                                )
                        )
                    }
                }
            }
        }
    }

}
