package com.Renrivo.android.slitte

import android.hardware.SensorEventListener
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.Renrivo.android.slitte.fragments.base.OnTappScrollInterface
import com.Renrivo.android.slitte.keyboard.KeyboardHeightObserver
import com.Renrivo.android.slitte.navigation.BaseNavigationManager
import com.Renrivo.android.slitte.web.IChaynsWebView
import com.renrivo.javaLogger.Log
import com.renrivo.loggerInterface.LogData
import org.json.JSONObject

class SlitteActivity : BaseFragmentActivity(), BaseNavigationManager.OnPageChanged, OnTappScrollInterface, BaseFragmentActivity.IActivityResult, IChaynsWebView.AdContainerListener, SensorEventListener, KeyboardHeightObserver {

    // <editor-fold desc="Variables">
    private var externalUrl: String? = null

    // </editor-fold>

    /**
     * enum for activities
     */
    enum class ACTIVITIES(val value: Int) {
        Preferences(0),
        Push(1),
    }

    // <editor-fold desc="WebView Client">
    /**
     *
     *
     * Manage the behavior when an error occurs with the rendering of the page.
     *
     */
    inner class MyWebViewClient : WebViewClient() {
        private var didLocationWebViewError = false

        //region public functions
        /**
         *
         * Show the error page of the location fragment.
         *
         * @param view The WebView that is initiating the callback.
         * @param request The request to load the resource.
         * @param error The error object containing the ErrorCode Code and Description.
         */
        override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
            if (!request.isForMainFrame) {
                // hide failed tapp iframes, OPTIONS requests are ignored
                if (request.method != "OPTIONS") {
                    val urlString = request.url.toString()
                    // Case-insensitive, and matched anywhere in the URL, including the query.
                    if(urlString.contains("tappId", true)) {
                        // JSONObject.quote escapes the URL into a JavaScript string literal, so
                        // quotes or backslashes in it cannot break the script.
                        view.evaluateJavascript("window.hideIFrame(${JSONObject.quote(request.url.toString())})", null)
                    }
                }
                // Subresource failures never set the flag or show the error page.
                return
            }

            // with an external url, an error of the url loaded in the view is reported without further checks
            if (externalUrl == null || view.url != request.url.toString()) {
                // otherwise the error page is only shown for GET requests of .html files
                if( request.method != "GET" || request.url.lastPathSegment == null) return
                // A last segment without a dot, such as a directory path, never shows the error
                // page.
                if( request.url.lastPathSegment != null && !request.url.lastPathSegment!!.contains(".")) return
                if(request.url.lastPathSegment!!.contains(".")) {
                    // Takes everything from the first dot, so "app.min.html" yields ".min.html"
                    // and is skipped; only names whose extension is exactly ".html" count.
                    val fileExtension = request.url.lastPathSegment!!.substring(request.url.lastPathSegment!!.indexOf(".",0))
                    if(fileExtension != ".html") return
                }
            }

            // remark the error
            val data = LogData()
            data.add("request_uri", request.url.toString())
            data.add("error", error.description.toString())
            Log.d(TAG, "onReceivedError", data)

            didLocationWebViewError = true
            // The flag is set even when no location fragment exists and nothing is shown.
            getNavigationManager().chaynsLocationFragment?.showErrorPage()
        }

        //endregion
    }

    // </editor-fold>

    // <editor-fold desc="Static Properties">
    companion object {

        /**
         * TAG for Log Messages.
         */
        private val TAG = SlitteActivity::class.java.simpleName

    }

    // </editor-fold>

}
