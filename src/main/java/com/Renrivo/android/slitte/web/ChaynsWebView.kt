package com.Renrivo.android.slitte.web

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.pm.PackageManager
import android.net.Uri
import android.util.AttributeSet
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.GeolocationPermissions
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.core.content.ContextCompat
import com.Renrivo.android.chayns.calls.ChaynsCallInterface
import com.Renrivo.android.chayns.calls.action.general.AddErrorListenerCall
import com.Renrivo.android.chayns.calls.action.general.QRScanCall
import com.Renrivo.android.chayns.calls.action.general.RequestGeoLocationCall
import com.Renrivo.android.chayns.calls.action.general.SetActionCallbackCall
import com.Renrivo.android.chayns.calls.data.Callback
import com.Renrivo.android.helpers.SlitteURLHelper
import com.Renrivo.android.slitte.R
import com.Renrivo.android.slitte.SlitteActivity
import com.Renrivo.android.slitte.SlitteApp
import com.Renrivo.android.slitte.data.model.BeaconAction.ChaynsLocation
import com.Renrivo.android.slitte.data.model.Tab
import com.Renrivo.android.slitte.events.OnFileUploadResultEvent
import com.Renrivo.android.slitte.events.OnNFCCardRecognitionEvent
import com.Renrivo.android.slitte.events.OnNetworkChangeEvent
import com.Renrivo.android.slitte.events.OnProCardEvent
import com.Renrivo.android.slitte.manager.ActionBarManager
import com.Renrivo.android.slitte.manager.LoginManager
import com.Renrivo.android.slitte.manager.PermissionManager
import com.Renrivo.android.slitte.utils.callbacks.ICallback
import com.Renrivo.android.slitte.web.call.ChaynsUIFactory
import com.Renrivo.android.slitte.widgets.CounterFab
import com.renrivo.javaLogger.Log
import com.renrivo.loggerInterface.LogData
import com.squareup.otto.Subscribe

/**
 * The app's web view for tapps, hot cards and web dialogs: it carries the JavaScript bridge
 * (ChaynsCallsImpl) and, for a tapp page, the ChaynsWebViewClient with its placeholder and error
 * page.
 */
open class ChaynsWebView : BaseChaynsWebView {

    interface OnScrollWebViewCallback {
        fun onScroll(l: Int, t: Int)
    }

    lateinit var chaynsWebView: ChaynsCallsImpl
        @JvmName("chaynsCalls") get
        private set

    fun getChaynsWebView(): ChaynsCallsImpl = chaynsWebView
    var isWebDialog = false
        private set
    var isRestoredState = false
    var isWebViewLoading = false
    var isClearHistory = false
    var isSendDocumentReady = false
    var additionalParams: String = ""
    var isResumed = false
        private set

    private var forceReloadOnNextLoad = false
    private var fullHeight = false
    private var progressBar: ProgressBar? = null
    private var refreshCallback: ICallback? = null
    private var scrollListener: OnScrollWebViewCallback? = null
    private var tappActionCallback: Callback<Map<String, Any>>? = null
    private var mailActionCallback: Callback<Map<String, Any>>? = null
    private var webviewLoadedCallback: ((Boolean) -> Unit)? = null

    constructor(context: Context) : this(context, null as AttributeSet?)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        setup(null, null, null, ChaynsUIFactory.WebviewType.MAIN_WEBVIEW, ChaynsCallInterface.Environment.ChaynsApp)
    }

    constructor(context: Context, isWebDialog: Boolean) : super(context) {
        this.isWebDialog = isWebDialog
        setup(null, null, null, ChaynsUIFactory.WebviewType.MAIN_WEBVIEW, ChaynsCallInterface.Environment.ChaynsApp)
    }

    /**
     * A tapp page: the client shows the tapp placeholder in view until the page is loaded, the
     * progress bar follows the load and the refresh callback hears when it ends.
     */
    constructor(context: Context, view: RelativeLayout?, progressBar: ProgressBar?, fabButton: CounterFab?, callback: ICallback?, tab: Tab?, callBridge: IChaynsWebView.CallBridge?) : super(context) {
        this.progressBar = progressBar
        this.refreshCallback = callback
        tag = tab
        setup(tab, fabButton, callBridge, ChaynsUIFactory.WebviewType.MAIN_WEBVIEW, ChaynsCallInterface.Environment.ChaynsApp)
        chaynsWebViewClient = ChaynsWebViewClient(chaynsWebView.activity, this, view)
        webViewClient = chaynsWebViewClient
        webChromeClient = TappChromeClient()
    }

    protected constructor(context: Context, type: ChaynsUIFactory.WebviewType, environment: ChaynsCallInterface.Environment) : super(context) {
        setup(null, null, null, type, environment)
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun setup(tab: Tab?, fabButton: CounterFab?, callBridge: IChaynsWebView.CallBridge?, type: ChaynsUIFactory.WebviewType, environment: ChaynsCallInterface.Environment) {
        chaynsWebView = ChaynsCallsImpl(this, findActivity(context), tab, fabButton, callBridge)
        chaynsWebView.registerCallInterface(type, environment)

        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        settings.setGeolocationEnabled(true)
        var userAgent = settings.userAgentString
        val hmsVersion = SlitteApp.getHuaweiServicesVersionCode()
        if (hmsVersion != -1) {
            userAgent += " hms/$hmsVersion"
        }
        val siteIdentifier = context.getString(R.string.site_id1) + "-" + context.getString(R.string.site_id2)
        userAgent += " chayns/7214 (App; " + context.resources.getInteger(R.integer.locationid) + "; " + siteIdentifier + ")"
        settings.userAgentString = userAgent
    }

    /** Request headers of a tapp load: the login token when there is one and the app's id. */
    protected fun loginHeaders(): HashMap<String, String> {
        val headers = HashMap<String, String>()
        LoginManager.getInstance().currentToken?.let { headers["Authorization"] = "Bearer $it" }
        headers["X-mychanys"] = "7214"
        return headers
    }

    /** Loads url (the current page when called from a refresh) with the login, then runs afterLoad. */
    fun loadUrl(url: String?, afterLoad: () -> Unit) {
        loadUrl(SlitteURLHelper.checkAndCorrectUrl(url), loginHeaders())
        afterLoad()
    }

    /** Loads the tapp again when it is not loaded yet or a reload was asked for. */
    fun checkReload() {
        val tab = tag as? Tab ?: return
        if (!forceReloadOnNextLoad && tab.isUrlLoaded) return
        forceReloadOnNextLoad = false
        loadUrl(SlitteURLHelper.checkAndCorrectUrl(tab.url, additionalParams.ifEmpty { SlitteApp.getTappURLParam(tab.tappID) }), loginHeaders())
    }

    fun setForceReloadOnNextLoad(forceReload: Boolean) {
        forceReloadOnNextLoad = forceReload
    }

    /** Back in the app (e.g. after a Facebook login): a changed login reaches the page or reloads it. */
    fun facebookReload() {
        val tokenBefore = chaynsWebView.knownToken
        if (!chaynsWebView.checkAccessTokenChange() && tokenBefore != chaynsWebView.knownToken) {
            forceReloadOnNextLoad = true
            checkReload()
        }
    }

    fun updateLanguage() {
        (webViewClient as? ChaynsWebViewClient)?.updateLanguage()
        forceReloadOnNextLoad = true
        checkReload()
    }

    /** A new page in this view: what the last page registered no longer applies. */
    fun reset() {
        chaynsWebView.removeCallbacks()
        chaynsWebView.hideFabButton()
        tappActionCallback = null
        mailActionCallback = null
        showHotCards = true
    }

    /** A kiosk tapp keeps the display on while it is shown. */
    fun setKioskMode(kioskMode: Boolean) {
        keepScreenOn = kioskMode
    }

    /** A page with fullheight=1 fills the whole height and gets no header space. */
    fun setFullHeight(fullHeight: Boolean) {
        this.fullHeight = fullHeight
    }

    /** Keeps the page's content clear of the app header for tabs that ask for it. */
    fun injectHeader() {
        val tab = tag as? Tab ?: return
        if (!tab.isInjectHeader || fullHeight) return
        val top = (ActionBarManager.getActionBarHeight() / resources.displayMetrics.density).toInt()
        evaluateJavascript("document.body.style.paddingTop='${top}px';", null)
    }

    fun setOnScrollListener(listener: OnScrollWebViewCallback?) {
        scrollListener = listener
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        scrollListener?.onScroll(l, t)
    }

    override fun onResume() {
        super.onResume()
        isResumed = true
    }

    override fun onPause() {
        super.onPause()
        isResumed = false
    }

    fun disableChaynsWebViewClientErrorPage() {
        (webViewClient as? ChaynsWebViewClient)?.setDisableErrorPage(true)
    }

    fun disableChaynsWebViewClientLongLoadTimeout() {
        (webViewClient as? ChaynsWebViewClient)?.setDisableLongLoadTimeout(true)
    }

    fun didWebViewLoadErrorOccur(): Boolean = (webViewClient as? ChaynsWebViewClient)?.errorWhileLoading == true

    fun setWebviewLoadedCallback(block: ((webViewLoaded: Boolean) -> Unit)?) {
        webviewLoadedCallback = block
    }

    /** The load ended: a running pull-to-refresh stops and the loaded listener hears the outcome. */
    fun callWebviewLoadedCallback(success: Boolean) {
        refreshCallback?.callback()
        webviewLoadedCallback?.invoke(success)
    }

    /** Logs a tapp page that never brought up the chayns API. */
    fun checkChaynsLoaded(tappId: Int) {
        evaluateJavascript("(function() { return typeof window.chayns })()") { value ->
            if (value == null || value.contains("undefined")) {
                Log.w(TAG, "chayns not loaded in tapp", LogData().add("tappId", tappId).add("url", url))
            }
        }
    }

    /** The page reported its DOM ready (global data call). */
    internal fun onDOMReady() {
        (webViewClient as? ChaynsWebViewClient)?.setDomReady()
        if (isWebDialog) {
            WebDialogWrapper.getInstance()?.setDOMReady(this)
        }
        if ((tag as? Tab)?.tappID == SlitteApp.getFirstTappId() && !infocenterDomWasOnceReady) {
            infocenterDomWasOnceReady = true
            ChaynsLocation.openPendingLocation()
        }
    }

    override fun setTappActionCallback(callback: Callback<Map<String, Any>>) {
        tappActionCallback = callback
    }

    override fun setActionCallback(callback: Callback<Map<String, Any>>, actionType: SetActionCallbackCall.ActionTypes) {
        if (actionType == SetActionCallbackCall.ActionTypes.MAIL) mailActionCallback = callback
    }

    /** The page's listener for mails opened from a notification, if it has one. */
    fun getMailActionCallback(): Callback<Map<String, Any>>? = mailActionCallback

    /** The page waits for NFC cards (recognition) or for a card's RFID. */
    val isNFCRecognitionOn: Boolean
        get() = chaynsWebView.hasCallback(ChaynsWebViewCallback.NFC_RECOGNITION)
    val isNFCRfidCallbackOn: Boolean
        get() = chaynsWebView.hasCallback(ChaynsWebViewCallback.NFC_RFID)

    fun isNFCEnabled(): Boolean = isNFCRecognitionOn || isNFCRfidCallbackOn

    /** Hands the query of uri to the page's tapp action callback; false when it has none. */
    fun executeTappActionCallBack(uri: Uri): Boolean {
        val callback = tappActionCallback ?: return false
        val params = HashMap<String, Any>()
        uri.queryParameterNames.forEach { name -> uri.getQueryParameter(name)?.let { params[name] = it } }
        callback.callback(params)
        return true
    }

    fun fireQRCodeResult(result: String?, geoLocation: RequestGeoLocationCall.GeoLocation?) {
        val type = listOf(ChaynsWebViewCallback.QR_CODE_ADVANCED, ChaynsWebViewCallback.QR_CODE).firstOrNull { chaynsWebView.hasCallback(it) } ?: return
        fireOnce(type, QRScanCall.QRScanCallResponse(result, geoLocation, 0))
    }

    fun clearQRScannerCallback() {
        chaynsWebView.removeCallback(ChaynsWebViewCallback.QR_CODE_ADVANCED)
    }

    fun closeInternalFired(result: String?) = fireOnce(ChaynsWebViewCallback.CLOSE_INTERNAL, result)

    fun closeCommunicationViewFired(result: String?) = fireOnce(ChaynsWebViewCallback.CLOSE_COMMUNICATION_VIEW, result)

    fun fireSpeechToTextCallback(results: ArrayList<String>?) = fireOnce(ChaynsWebViewCallback.SPEECH_TO_TEXT, results)

    /** A script error of the page (its console at error level) goes to the page's error listeners (call 68). */
    fun fireScriptError(consoleMessage: ConsoleMessage) {
        if (consoleMessage.messageLevel() != ConsoleMessage.MessageLevel.ERROR) return
        val error = AddErrorListenerCall.AddErrorListenerCallResponse(consoleMessage.lineNumber(), 0, consoleMessage.sourceId(), consoleMessage.message())
        chaynsWebView.getErrorListener().values.forEach { it.callback(error) }
    }

    private fun fireOnce(type: ChaynsWebViewCallback, value: Any?) {
        if (!chaynsWebView.hasCallback(type)) return
        val callback = chaynsWebView.getCallback(type)
        chaynsWebView.removeCallback(type)
        callback.callback(value)
    }

    private fun fire(type: ChaynsWebViewCallback, value: Any?) {
        if (chaynsWebView.hasCallback(type)) chaynsWebView.getCallback(type).callback(value)
    }

    // events from the app's bus (the fragments register their web view while it is shown)
    @Subscribe
    open fun onNFCCardRecognition(event: OnNFCCardRecognitionEvent) {
        fire(ChaynsWebViewCallback.NFC_RECOGNITION, event)
    }

    /** A card's RFID for the page's call-38 callback. */
    @Subscribe
    open fun onProCard(event: OnProCardEvent) {
        fire(ChaynsWebViewCallback.NFC_RFID, event.rfid)
    }

    @Subscribe
    open fun onFileUploadResult(event: OnFileUploadResultEvent) {
        fireOnce(ChaynsWebViewCallback.FILE_CHOOSER, event.response)
    }

    @Subscribe
    open fun onNetworkChange(event: OnNetworkChangeEvent) {
        fire(ChaynsWebViewCallback.NETWORK_LISTENER, event.response)
    }

    /**
     * The activity answers the page's file, location and camera requests of a tapp page.
     */
    private inner class TappChromeClient : WebChromeClient() {
        override fun onProgressChanged(view: WebView, newProgress: Int) {
            progressBar?.let {
                it.progress = newProgress
                it.visibility = if (newProgress < 100) View.VISIBLE else View.GONE
            }
        }

        override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
            fireScriptError(consoleMessage)
            return super.onConsoleMessage(consoleMessage)
        }

        override fun onShowFileChooser(webView: WebView, filePathCallback: ValueCallback<Array<Uri>>, fileChooserParams: FileChooserParams): Boolean {
            val activity = SlitteActivity.getInstance() ?: return false
            activity.handleWebViewOnShowFileChooser(filePathCallback, fileChooserParams)
            return true
        }

        override fun onGeolocationPermissionsShowPrompt(origin: String, callback: GeolocationPermissions.Callback) {
            PermissionManager.checkPermission(chaynsWebView.activity, PermissionManager.PERMISSIONS.LOCATION) { granted ->
                callback.invoke(origin, granted == true, false)
            }
        }

        override fun onPermissionRequest(request: PermissionRequest) = answerPermissionRequest(chaynsWebView.activity, request)
    }

    companion object {
        @JvmField
        val TAG: String = ChaynsWebView::class.java.name

        /** Set once the first tapp's page reported its DOM ready; site views wait for it. */
        @JvmStatic
        var infocenterDomWasOnceReady = false

        /**
         * Grants a page the camera (asking for the permission when the app lacks it) and the
         * microphone only when the app already holds that permission; every other resource is
         * denied.
         */
        @JvmStatic
        fun answerPermissionRequest(activity: Activity, request: PermissionRequest) {
            val allowed = request.resources.filter {
                it == PermissionRequest.RESOURCE_VIDEO_CAPTURE || (it == PermissionRequest.RESOURCE_AUDIO_CAPTURE
                        && ContextCompat.checkSelfPermission(activity, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED)
            }.toTypedArray()
            if (!allowed.contains(PermissionRequest.RESOURCE_VIDEO_CAPTURE)
                    || ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                activity.runOnUiThread { if (allowed.isEmpty()) request.deny() else request.grant(allowed) }
                return
            }
            PermissionManager.checkPermission(activity, PermissionManager.PERMISSIONS.CAMERA) { granted ->
                activity.runOnUiThread { if (granted == true) request.grant(allowed) else request.deny() }
            }
        }

        private fun findActivity(context: Context): Activity {
            var current: Context? = context
            while (current !is Activity) {
                current = (current as? ContextWrapper)?.baseContext ?: throw IllegalStateException("ChaynsWebView needs an activity context")
            }
            return current
        }
    }
}
