/*
 * Runs a Google OAuth2 login inside a WebView shown in a dialog. Navigation to an invalid URL, or
 * to one carrying a code or error parameter, closes the dialog. Each finished page is checked for
 * a grant code. That code is stored on the LoginManager and exchanged for tokens by an
 * asynchronous HTTP call whose reply goes to GoogleTokenCallback.
 */
package com.Renrivo.android.slitte.manager

import android.app.Dialog
import android.net.Uri
import android.text.TextUtils
import android.webkit.URLUtil
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.Renrivo.android.helpers.OkHttpClientHelper
import com.Renrivo.android.slitte.manager.Google.GoogleData
import com.renrivo.javaLogger.Log
import com.renrivo.loggerInterface.LogData
import okhttp3.Request
import okhttp3.RequestBody

internal class GoogleLoginWebViewClient(
    private val authDialog: Dialog,
    private val loginManager: LoginManager
) : WebViewClient() {
    override fun shouldOverrideUrlLoading(
        view: WebView,
        request: WebResourceRequest
    ): Boolean {
        // Returning false leaves the load to the WebView rather than cancelling it, so dismissing
        // the dialog is the only effect here.
        if (!URLUtil.isValidUrl(request.url.toString()) ||
            !TextUtils.isEmpty(request.url.getQueryParameter("code")) ||
            !TextUtils.isEmpty(request.url.getQueryParameter("error"))
        ) {
            authDialog.dismiss()
        }
        return false
    }

    public override fun onPageFinished(view: WebView, url: String) {
        super.onPageFinished(view, url)

        // getQueryParameter reads the actual code parameter and gives null when it is absent.
        if (url.contains("code=")) {
            // Grant permission value is in the "code" parameter of the success URL
            val uri = Uri.parse(url)
            loginManager.oAuth2Code = uri.getQueryParameter("code")
        } else if (url.contains("error=")) {
            Log.w(
                LoginManager.TAG,
                "Google OAuth2 login failed",
                LogData().add("url", url)
            )
        }

        // Exchange code and tokens
        if (!TextUtils.isEmpty(loginManager.oAuth2Code)) {
            // The later post call sets the method, so the request goes out as a POST with an empty
            // body to the token URL built from the code.
            OkHttpClientHelper.getCertificateClient().newCall(
                Request.Builder()
                    .url(GoogleData.getTokenUrl(loginManager.oAuth2Code!!))
                    .head()
                    .post(RequestBody.create(null, ByteArray(0)))
                    .build()
            ).enqueue(GoogleTokenCallback(loginManager))
        }
    }
}
