package com.Renrivo.android.slitte

import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.hardware.SensorEventListener
import android.net.MailTo
import android.net.Uri
import android.net.http.SslError
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.URLUtil
import android.webkit.ValueCallback
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import com.Renrivo.android.helpers.SlitteURLHelper
import com.Renrivo.android.slitte.events.OnSelectTapEvent
import com.Renrivo.android.slitte.fragments.base.OnTappScrollInterface
import com.Renrivo.android.slitte.keyboard.KeyboardHeightObserver
import com.Renrivo.android.slitte.manager.LoginManager
import com.Renrivo.android.slitte.navigation.BaseNavigationManager
import com.Renrivo.android.slitte.utils.Preferences
import com.Renrivo.android.slitte.web.IChaynsWebView
import com.Renrivo.android.slitte.web.call.ChaynsScreenRecordingFactory
import com.renrivo.javaLogger.Log
import com.renrivo.loggerInterface.LogData
import java.net.URL
import java.net.URLDecoder
import java.util.Locale
import java.util.Objects

// This file shows part of the SlitteActivity class: its fields and the inner web view
// client that handles URL loading, page start and finish, history updates and SSL errors.
// Members used here but declared elsewhere in the class:
//   companion object (holds TAG)
//   fun getNavigationManager(): BaseNavigationManager
//   fun getSmartClientTappId(): Int
//   fun getPreLoadPagesStatus(): HashMap<Int, Boolean>
//   fun getPbChaynsWebview(): ProgressBar
//   fun setShowLocationOutAnimation(showLocationOutAnimation: Boolean)
//   fun handleOnResumeAction(intent: Intent, action: String)
//   fun removeUriParameter(url: String, key: String): String
//   fun onSelectTabEvent(_event: OnSelectTapEvent)
class SlitteActivity :
    BaseFragmentActivity(),
    BaseNavigationManager.OnPageChanged,
    OnTappScrollInterface,
    BaseFragmentActivity.IActivityResult,
    IChaynsWebView.AdContainerListener,
    SensorEventListener,
    KeyboardHeightObserver {
    
    var currentSiteId: String? = null
    var lastVisitedUrl: String? = null
    private var lastBundle: Bundle? = null
    private var centerIcon: ImageView? = null
    
    inner class MyWebViewClient : WebViewClient() {
        private var isRedirected = false // Turns true when the webview is redirected
        private var didLocationWebViewError = false
        private var updateHistoryCallback: ValueCallback<String>? = null
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            isRedirected = true

            when {

                url.startsWith("tel:") -> {
                    try {
                        val callIntent = Intent(Intent.ACTION_DIAL, Uri.parse(url))
                        this@SlitteActivity.startActivity(callIntent)
                    } catch (e: ActivityNotFoundException) {
                        e.printStackTrace()
                        Log.w(TAG, e, "shouldOverrideUrlLoading. Cannot resolve tel:")
                    } catch (e: Exception) {
                        e.printStackTrace()
                        Log.e(TAG, e, "shouldOverrideUrlLoading. ACTION_DIAL failed")
                    }
                    return true
                }

                url.startsWith("mailto:") -> {
                    val mailTo = MailTo.parse(url)
                    val intent = Intent(Intent.ACTION_SEND)
                    intent.type = "text/plain"
                    intent.putExtra(Intent.EXTRA_EMAIL, if (mailTo.to == null) arrayOf<String>() else mailTo.to!!.split(",".toRegex()).toTypedArray())
                    intent.putExtra(Intent.EXTRA_CC, if (mailTo.cc == null) arrayOf<String>() else mailTo.cc!!.split(",".toRegex()).toTypedArray())
                    intent.putExtra(Intent.EXTRA_SUBJECT, if (mailTo.subject == null) "" else mailTo.subject)
                    intent.putExtra(Intent.EXTRA_TEXT, mailTo.body ?: "")
                    view.context.startActivity(intent)
                    return true
                }

                url.startsWith("chayns-") -> {
                    if (url.startsWith("chayns-" + SlitteApp.siteID)) {
                        val mIntent = Intent()
                        mIntent.data = Uri.parse(url)
                        mIntent.action = Intent.ACTION_VIEW
                        handleOnResumeAction(mIntent, "INTENT_ACTION_CHAYNS_PROTOCOL")
                    }
                    return true
                }

                url.startsWith("intent://") -> {
                    try {
                        val context = view.context
                        val intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME )
                        if (intent != null) {
                            val packageManager = context.packageManager
                            val info = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY)
                            if ("https" == Objects.requireNonNull(intent.scheme) || "http" == intent.scheme) {
                                val fallbackUrl = intent.getStringExtra("browser_fallback_url")
                                fallbackUrl?.let { view.loadUrl(it) }
                                return true
                            } else if (info != null) {
                                context.startActivity(intent)
                            } else {
                                val fallbackUrl = intent.getStringExtra("browser_fallback_url")
                                context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(fallbackUrl)))
                            }
                            return true
                        }
                        return false
                    } catch (e : Exception) {
                        e.printStackTrace()
                        Log.e(TAG, e, "shouldOverrideUrlLoading")
                    }

                    return false
                }

                else -> {

                    if (!url.startsWith("chayns-60021-08989")) {

                        val newUrl = SlitteURLHelper.checkAndCorrectUrl(url)

                        try {
                            val newHost = URL(newUrl).host
                            // For initial loading 'lastVisitedHost' is null and the link is not handed on
                            val lastVisitedHost = lastVisitedUrl?.let { URL(it).host }
                            if (lastVisitedHost != null && newHost != null && !lastVisitedHost.equals(newHost, ignoreCase = true)) {
                                SlitteURLHelper.isChaynsSite(newUrl) { value ->
                                    // A "chayns-6002108989://" result is handled in the app, anything else opens in a custom tab
                                    if (value.lowercase(Locale.ROOT).startsWith("chayns-6002108989://")) {
                                        val mIntent = Intent()
                                        mIntent.data = Uri.parse(value)
                                        mIntent.action = Intent.ACTION_VIEW
                                        runOnUiThread {
                                            handleOnResumeAction(mIntent, "INTENT_ACTION_CHAYNS_PROTOCOL")
                                        }
                                    } else {
                                        SlitteApp.openCustomTabIntent(this@SlitteActivity, false, newUrl)
                                    }
                                }
                                return true
                            }
                        } catch (e: Exception) {
                            Log.e(TAG, e, "None parsable URL", LogData().add("URL", url))
                        }
                        if (!URLUtil.isNetworkUrl(url)) return true
                    } else {
                        // Handle selectTab URL
                        val uri = Uri.parse(url)
                        val authority = uri.authority
                        if (authority == null) {
                            return true
                        } else if(!authority.equals("selectTapp", ignoreCase = true)) {
                            return true
                        }
                        var query: String? = null
                        if (uri.getQueryParameter("query") != null) {
                            query = uri.getQueryParameter("query")
                        }
                        if (uri.getQueryParameter("InternalName") != null) {
                            val internalName = uri.getQueryParameter("InternalName")
                            onSelectTabEvent(OnSelectTapEvent(internalName, query, OnSelectTapEvent.TapEventType.NAME))
                        } else if (uri.getQueryParameter("ShowName") != null) {
                            val showName = uri.getQueryParameter("ShowName")
                            onSelectTabEvent(OnSelectTapEvent(showName, query, OnSelectTapEvent.TapEventType.TEXT))
                        } else if (uri.getQueryParameter("TappID") != null) {
                            val tappID = uri.getQueryParameter("TappID")
                            var tappIDValue = -1
                            try {
                                tappIDValue = Integer.parseInt(tappID!!)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                            if (tappIDValue > 0) {
                                onSelectTabEvent(OnSelectTapEvent(tappIDValue, query, OnSelectTapEvent.TapEventType.TAPPID, false))
                            }
                        } else if (uri.getQueryParameter("Position") != null) {
                            val positionStr = uri.getQueryParameter("Position")
                            onSelectTabEvent(OnSelectTapEvent(positionStr, query, OnSelectTapEvent.TapEventType.POSITION))
                        }
                        return true
                    }
                }
            }
            return false
        }

        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            isRedirected = false
            didLocationWebViewError = false
            showLocationOutAnimation = true
        }

        override fun onPageFinished(view: WebView, url: String) {

            // Skip if the page has been redirected
            if (!isRedirected) {

                // Make progressbar invisible
                pbChaynsWebview?.visibility = View.GONE

                // Update status to redirected
                isRedirected = true

                // Increment page load counter
                val loadCounter = (if (currentSiteId == null) {
                    0
                } else {
                    Preferences.getPreference(SlitteApp.appContext, currentSiteId!!, 0)
                }) + 1

                // Save incremented page load counter
                if (currentSiteId != null) {
                    Preferences.setPreference(SlitteApp.appContext, currentSiteId!!, loadCounter)
                }
                if (!TextUtils.isEmpty(url) && url == "about:blank") {
                    view.clearHistory()
                }
            }
            val client = this
            runOnUiThread(Runnable {
                navigationManager.chaynsLocationFragment?.swipeRefreshLayout?.isRefreshing = false
                if (!client.didLocationWebViewError) {
                    navigationManager.chaynsLocationFragment?.hideErrorPage()
                }
            })
            preLoadPagesStatus[smartClientTappId] = true
        }

        override fun onPageCommitVisible(view: WebView?, url: String?) {
            super.onPageCommitVisible(view, url)
            centerIcon?.let {
                it.visibility = View.GONE
            }
        }


        override fun doUpdateVisitedHistory(view: WebView, url: String, isReload: Boolean) {
            if (lastVisitedUrl != null && lastVisitedUrl == url) {
                return
            }
            try {
                var newUrl = URLDecoder.decode(removeUriParameter(url, "deviceColorMode"), "UTF-8")
            if (lastVisitedUrl != null && newUrl != "about:blank") {
                    var fragmentLocationUrl = navigationManager.chaynsLocationFragment?.locationUrl
                    if (!TextUtils.isEmpty(fragmentLocationUrl)) {
                        if (fragmentLocationUrl!!.endsWith("?")) {
                            fragmentLocationUrl = fragmentLocationUrl.substring(0, fragmentLocationUrl.length - 1)
                        }
                    }
                    val list = view.copyBackForwardList()
                    val previousUrl = list.getItemAtIndex(list.currentIndex - 1)
                    if (!TextUtils.isEmpty(previousUrl?.url) && previousUrl?.url != "about:blank" && fragmentLocationUrl != newUrl) {
                        navigationManager.chaynsLocationFragment?.fragmentQrCode = null
                    } else {
                        navigationManager.chaynsLocationFragment?.fragmentQrCode = lastBundle?.getString("SITE_TAPP_QRCODE", null)
                        navigationManager.chaynsLocationFragment?.locationUrl = SlitteURLHelper.checkAndCorrectUrl(newUrl)
                    }
                }
                if (lastVisitedUrl == null && !newUrl.contains("blank")) {
                    navigationManager.chaynsLocationFragment?.locationUrl = SlitteURLHelper.checkAndCorrectUrl(newUrl)
                    view.clearHistory()
                }
                if (!url.contains("blank")) {
                    lastVisitedUrl = newUrl
                }

                ChaynsScreenRecordingFactory.getInstance().currentVisitedUrl = newUrl;

                super.doUpdateVisitedHistory(view, newUrl, isReload)
                if (!isReload) {
                    updateHistoryCallback?.onReceiveValue(newUrl)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
            try {
                val cName = error.certificate.issuedTo.cName
                val iterator: MutableIterator<MutableMap.MutableEntry<String, String>> = LoginManager.serversMap.entries.iterator()
                while (iterator.hasNext()) {
                    val (_, value) = iterator.next()
                    val serverUrl = URL(value)
                    if (cName.equals(serverUrl.authority, ignoreCase = true) || cName.equals(serverUrl.host, ignoreCase = true)) {
                        handler.proceed()
                        return
                    }
                    iterator.remove()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            handler.cancel()
        }
    }
    
}
