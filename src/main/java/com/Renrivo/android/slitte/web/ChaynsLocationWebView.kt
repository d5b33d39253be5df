package com.Renrivo.android.slitte.web

import android.content.Context
import android.net.Uri
import com.Renrivo.android.chayns.calls.ChaynsCallInterface
import com.Renrivo.android.slitte.SlitteApp
import com.Renrivo.android.slitte.events.OnFileUploadResultEvent
import com.Renrivo.android.slitte.events.OnNFCCardRecognitionEvent
import com.Renrivo.android.slitte.events.OnNetworkChangeEvent
import com.Renrivo.android.slitte.events.OnProCardEvent
import com.Renrivo.android.slitte.web.call.ChaynsUIFactory
import com.squareup.otto.Subscribe

/**
 * The web view of a site ("location"): its page reaches the bridge as chaynsAppLocation. The
 * activity sets its clients (SlitteActivity.setChaynsWebviewSettings).
 */
class ChaynsLocationWebView(context: Context) : ChaynsWebView(context, ChaynsUIFactory.WebviewType.CHAYNSLOCATION_WEBVIEW, ChaynsCallInterface.Environment.ChaynsAppLocation) {

    var siteId: String? = null
        private set
    var login = false
    var initUrl: String? = null
    var wasTokenExpired = false

    /**
     * Loads a site's page; a forced location selection leaves no way back to the site shown
     * before.
     */
    fun loadUrl(url: String, headers: Map<String, String>, siteId: String?, forceSelectLocation: Boolean) {
        this.siteId = siteId
        if (forceSelectLocation) {
            isClearHistory = true
            clearHistory()
        }
        loadUrl(url, headers)
    }

    /** The page loaded while the login had expired, loaded again with the renewed login. */
    internal fun reloadInitUrl() {
        val url = initUrl ?: return
        val headers = loginHeaders()
        headers["chayns-login"] = if (login) "1" else "0"
        post { loadUrl(url, headers) }
    }

    /** Back within the site (the smart client's as well): false when its history has no earlier page. */
    fun tryGoBack(isSmartClient: Boolean): Boolean {
        if (!canGoBack()) return false
        goBack()
        return true
    }

    /** url with the device's current colour mode, which the site reads from deviceColorMode. */
    fun getUrlWithAdditionalParams(url: String): String {
        val uri = Uri.parse(url)
        val builder = uri.buildUpon().clearQuery()
        uri.queryParameterNames.filter { it != "deviceColorMode" }.forEach { name ->
            uri.getQueryParameters(name).forEach { builder.appendQueryParameter(name, it) }
        }
        builder.appendQueryParameter("deviceColorMode", if (SlitteApp.isDarkModeOn(context)) "1" else "0")
        return builder.build().toString()
    }

    // the bus only looks at the registered object's own class
    @Subscribe
    override fun onNFCCardRecognition(event: OnNFCCardRecognitionEvent) = super.onNFCCardRecognition(event)

    @Subscribe
    override fun onProCard(event: OnProCardEvent) = super.onProCard(event)

    @Subscribe
    override fun onFileUploadResult(event: OnFileUploadResultEvent) = super.onFileUploadResult(event)

    @Subscribe
    override fun onNetworkChange(event: OnNetworkChangeEvent) = super.onNetworkChange(event)
}
