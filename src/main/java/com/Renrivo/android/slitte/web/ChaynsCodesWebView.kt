/*
 * Hosts a web page that resolves scanned codes. It registers native call factories in a call
 * registry and passes QR scan results to callbacks that the page or the dialog wrapper have
 * registered. Every constructor runs init, which builds the call bridge, sets the user agent and
 * clients, and starts loading through loadCodesAPI. The WebViewClient sets the flags
 * didWebViewLoadFail and reloadForError, and handleQRCodeResult reads them to decide whether a
 * result is delivered now or parked in temporaryIntent until onPageFinished replays it.
 * fireQRCodeResult tries the dialog wrapper first, then the advanced callback, then the plain one,
 * and removes the local callback it used.
 */
package com.Renrivo.android.slitte.web

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.Renrivo.android.chayns.calls.ChaynsCallFactory
import com.Renrivo.android.chayns.calls.ChaynsCallInterface
import com.Renrivo.android.chayns.calls.ChaynsCalls
import com.Renrivo.android.chayns.calls.action.general.QRScanCall
import com.Renrivo.android.chayns.calls.action.general.RequestGeoLocationCall
import com.Renrivo.android.chayns.calls.data.CallTypes
import com.Renrivo.android.chayns.calls.data.ICallsWebview
import com.Renrivo.android.helpers.NativeDialog
import com.Renrivo.android.helpers.NetworkUtils
import com.Renrivo.android.helpers.SlitteURLHelper
import com.Renrivo.android.slitte.R
import com.Renrivo.android.slitte.SlitteActivity
import com.Renrivo.android.slitte.SlitteApp
import com.Renrivo.android.slitte.manager.LoginManager
import com.Renrivo.android.slitte.manager.TabManager
import com.Renrivo.android.slitte.scanner.views.CameraPreview
import com.Renrivo.android.slitte.util.ChaynsCallLogger
import com.Renrivo.android.slitte.util.TextStrings
import com.Renrivo.android.slitte.utils.Preferences
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback
import com.Renrivo.android.slitte.web.call.ChaynsAudioFactory
import com.Renrivo.android.slitte.web.call.ChaynsBleDevicesFactory
import com.Renrivo.android.slitte.web.call.ChaynsBluetoothFactory
import com.Renrivo.android.slitte.web.call.ChaynsCompassFactory
import com.Renrivo.android.slitte.web.call.ChaynsDataFactory
import com.Renrivo.android.slitte.web.call.ChaynsDeviceFactory
import com.Renrivo.android.slitte.web.call.ChaynsDialogFactory
import com.Renrivo.android.slitte.web.call.ChaynsGeoLocationFactory
import com.Renrivo.android.slitte.web.call.ChaynsLoginFactory
import com.Renrivo.android.slitte.web.call.ChaynsNFCFactory
import com.Renrivo.android.slitte.web.call.ChaynsNetworkFactory
import com.Renrivo.android.slitte.web.call.ChaynsPaymentFactory
import com.Renrivo.android.slitte.web.call.ChaynsQRCodeFactory
import com.Renrivo.android.slitte.web.call.ChaynsTappFactory
import com.Renrivo.android.slitte.web.call.ChaynsUIActionFactory
import com.Renrivo.android.slitte.web.call.ChaynsUIFactory
import com.renrivo.javaLogger.Log
import com.renrivo.loggerInterface.LogData
import com.renrivo.loggerInterface.LogstashData
import kotlin.reflect.KFunction

/**
 * All constructors run init, so every instance configures itself and starts loading at once. The
 * context must be an Activity, because init casts it to one.
 */
class ChaynsCodesWebView : BaseChaynsWebView {
    companion object {
        private val TAG = ChaynsCodesWebView::class.java.name

        /**
         * Returns whether the fallback dialog is available as a dialog can be loaded and has been loaded once in the past.
         */
        fun isFallbackDialogAvailable(): Boolean {
            // With no activity instance the result is false, and the let falls back to false when
            // the activity holds no codes web view. True therefore needs a live view whose last
            // CodesAPI load did not fail and the stored preference set.
            val slitteActivity = SlitteActivity.getInstance() ?: return false
            return slitteActivity.chaynsCodesWebView?.let {
                !it.didWebViewLoadFail
                        && Preferences.getPreference(slitteActivity, "PREFERENCE_WAS_WEBDIALOG_LOADED_ONCE", false)
            } ?: false
        }
    }

    /**
     * Assigned first in init; the factory builders and qrCodeCallback cast this value, so they
     * must only run after that assignment.
     */
    lateinit var chaynsWebView: ChaynsCallsImpl
    private var mGeneralCallsInterface: ChaynsCallInterface? = null
    private var mChaynsCalls: ChaynsCalls? = null
    /**
     * Set true only when the CodesAPI file request fails, and reset to false just before each load
     * posted by loadCodesAPI. While true, onPageFinished skips preparation and handleQRCodeResult
     * reloads.
     */
    private var didWebViewLoadFail = false
    /**
     * Becomes true on the first loadCodesAPI call; until then reload() does nothing.
     */
    private var isInitialized = false
    /**
     * Set on every resource error and cleared only when handleQRCodeResult starts a reload; it
     * forces that reload only while the network is available.
     */
    private var reloadForError = false

    var b: ByteArray? = null
    /**
     * Scan result parked during a reload; onPageFinished replays it together with
     * temporaryAddJSONParam and then clears both.
     */
    private var temporaryIntent: Intent? = null
    private var temporaryAddJSONParam: Any? = null

    /**
     * Preset as the QR_CODE callback when the sliding scanner is enabled; it forwards the scanned
     * code through ChaynsCodesHelper and expects a non-null value because of !!.
     */
    private val qrCodeCallback = IValueCallback<Any?> { chaynsCode -> ChaynsCodesHelper.forwardChaynsCode(context, this.chaynsWebView as IChaynsWebView, chaynsCode!!) }

    constructor(_context: Context) : super(_context) {
        init()
    }

    constructor(_context: Context, attrs: AttributeSet) : super(_context, attrs) {
        init()
    }

    constructor(_context: Context, attrs: AttributeSet?, defStyle: Int) : super(_context, attrs, defStyle) {
        init()
    }

    /**
     * Wraps each factory around the same call web view and merges their id-to-function maps left
     * to right with fold. On a duplicate id the factory later in the list wins, because map +
     * overwrites existing keys.
     */
    private fun initGeneralFactories(): Map<Int, KFunction<*>> {
        return listOf<ChaynsCallFactory>(
                ChaynsCompassFactory(this.chaynsWebView as IChaynsWebView),
                ChaynsAudioFactory(this.chaynsWebView as IChaynsWebView),
                ChaynsBluetoothFactory(this.chaynsWebView as IChaynsWebView),
                ChaynsDataFactory(this.chaynsWebView as IChaynsWebView),
                ChaynsDialogFactory(this.chaynsWebView as IChaynsWebView),
                ChaynsGeoLocationFactory(this.chaynsWebView as IChaynsWebView),
                ChaynsLoginFactory(this.chaynsWebView as IChaynsWebView),
                ChaynsNetworkFactory(this.chaynsWebView as IChaynsWebView),
                ChaynsQRCodeFactory(this.chaynsWebView as IChaynsWebView),
                ChaynsTappFactory(this.chaynsWebView as IChaynsWebView),
                ChaynsUIActionFactory(this.chaynsWebView as IChaynsWebView),
                ChaynsNFCFactory(this.chaynsWebView as IChaynsWebView),
                ChaynsDeviceFactory(this.chaynsWebView as IChaynsWebView),
                ChaynsBleDevicesFactory(this.chaynsWebView as IChaynsWebView),
                ChaynsUIFactory(this.chaynsWebView as IChaynsWebView, ChaynsUIFactory.WebviewType.MAIN_WEBVIEW)
        )
                .fold(mapOf()) { acc, factory ->
                    acc + factory.initFactory()
                }
    }

    /**
     * Built separately so init can register this map under CallTypes.Payment instead of as general
     * calls.
     */
    private fun initPaymentFactories(): Map<Int, KFunction<*>> {
        return listOf<ChaynsCallFactory>(
                ChaynsPaymentFactory(this.chaynsWebView as IChaynsWebView)
        )
                .fold(mapOf()) { acc, factory ->
                    acc + factory.initFactory()
                }
    }

    private fun init() {
        // Created before anything else in init, since the factories and the call interface cast
        // this instance. It is bound to the tapp for the app's first tapp id.
        chaynsWebView = ChaynsCallsImpl(this, context as Activity,
                TabManager.INSTANCE.getTapp(SlitteApp.getFirstTappId()), null, null)

        // One registry holds both the general and the payment calls; the call interface below
        // dispatches page calls into it through the call web view.
        val chaynsCalls = ChaynsCalls(ChaynsCallLogger())
        chaynsCalls.addCalls(initGeneralFactories())
        chaynsCalls.addCalls(initPaymentFactories(), CallTypes.Payment)
        mGeneralCallsInterface = ChaynsCallInterface(this.chaynsWebView as ICallsWebview, chaynsCalls, ChaynsCallLogger())

        // Only when the sliding scanner setting is true is the QR_CODE callback preset; the !!
        // requires the setting to be non-null.
        if (SlitteApp.isEnableSlidingQrScanner()!!) {
            chaynsWebView.setCallback(ChaynsWebViewCallback.QR_CODE, qrCodeCallback)
        }
        mChaynsCalls = chaynsCalls

        chaynsWebView.setBackgroundColor(0x00000000) // transparent background

        val webSettings = settings
        var userAgent = webSettings.userAgentString

        // Joins the two site id resources with a hyphen for the user agent suffix.
        val siteIdentifier: String = context.getString(R.string.site_id1) + "-" + context.getString(R.string.site_id2)

        val locationId = context.resources.getInteger(R.integer.locationid)

        // A value of -1 adds nothing; any other value appends an hms token carrying that number.
        val hmsVersion = SlitteApp.getHuaweiServicesVersionCode()
        if (hmsVersion != -1) {
            userAgent += " hms/$hmsVersion"
        }

        // Example: with locationId 42 and site parts A and B, the suffix reads " chayns/7214 (App;
        // 42; A-B)".
        userAgent += " chayns/" + "7214" + " (" + "App; " + locationId + "; " + siteIdentifier + ")"
        if ("release".contains("hockeyapp") || "release".contains("debug")) {
            userAgent += " internal"
        }
        webSettings.userAgentString = userAgent
        webSettings.setGeolocationEnabled(true)
        webSettings.javaScriptEnabled = true
        webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                println("EXECUTEQREVENT. finished load")
                // After a failed CodesAPI load the page is not prepared, and a parked result stays
                // parked until a later load succeeds.
                if (!didWebViewLoadFail) {
                    ChaynsCodesHelper.prepareCodesAPI(context, this@ChaynsCodesWebView.chaynsWebView as IChaynsWebView)
                    temporaryIntent?.let {
                        Log.i("ExecuteQrEvent", "Forward to web", LogData().add("to", "chaynsCodesWebView onPageFinished"))
                        handleQRCodeResult(it, temporaryAddJSONParam)
                        temporaryIntent = null
                    }
                    // Cleared even when no intent was parked, so a stale parameter never reaches a
                    // later result.
                    temporaryAddJSONParam = null
                }
            }

            override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
                super.onReceivedError(view, errorCode, description, failingUrl)
            }

            override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
                val urlString = request.url.toString()

                val logstashData = LogstashData()
                .add("url", urlString)
                .add("errorCode", error.errorCode)
                .add("description", error.description)

                // attach the current person ID to the log
                LoginManager.getInstance().currentPersonId?.let { logstashData.setPersonId(it) }

                // The CodesAPI file and the resolve endpoint are matched by substring, and the two
                // helper URLs by exact equality; only the first matching branch runs. A failing
                // CodesAPI file shows no dialog.
                if (urlString.contains("https://api.codes-static.example/app/codes_api/v1.html")) {
                    // a failing CodesAPI file only marks the load as failed
                    didWebViewLoadFail = true
                } else if (urlString == ChaynsCodesHelper.getChaynsAPIURL(context)) {
                    // Connection, host lookup and timeout failures are logged as warnings, and
                    // every other error code as an error.
                    if (error.errorCode == ERROR_CONNECT || error.errorCode == ERROR_HOST_LOOKUP || error.errorCode == ERROR_TIMEOUT) {
                        Log.w(TAG, "Failed to load chaynsAPI", logstashData)
                    } else {
                        Log.e(TAG, "Failed to load chaynsAPI", logstashData)
                    }
                    showCCResolveErrorDialog(error, this@ChaynsCodesWebView)

                } else if (urlString == ChaynsCodesHelper.getChaynsCodesAPIUrl(context)) {
                    if (error.errorCode == ERROR_CONNECT
                            || error.errorCode == ERROR_HOST_LOOKUP
                            || error.errorCode == ERROR_TIMEOUT) {
                        Log.w(TAG, "Failed to load codesAPI", logstashData)
                    } else {
                        Log.e(TAG, "Failed to load codesAPI", logstashData)
                    }
                    showCCResolveErrorDialog(error, this@ChaynsCodesWebView)
                } else if (urlString.contains("https://webapi.example/ChaynsCodeAdministration/v1.0/Chaynscode/")) {
                    if (error.errorCode == ERROR_CONNECT
                            || error.errorCode == ERROR_HOST_LOOKUP
                            || error.errorCode == ERROR_TIMEOUT) {
                        Log.w(TAG, "Failed to resolve chayns code", logstashData)
                    } else {
                        Log.e(TAG, "Failed to resolve chayns code", logstashData)
                    }
                    showCCResolveErrorDialog(error, this@ChaynsCodesWebView)
                }
                // Set for every failing request, including ones that match no branch, so the next
                // scan result reloads the page when the network is up.
                reloadForError = true
                super.onReceivedError(view, request, error)
            }

            private fun showCCResolveErrorDialog(e: WebResourceError, view: ChaynsCodesWebView) {
                // Returns without showing anything while NativeDialog reports an open dialog.
                if (NativeDialog.isDialogOpen()) {
                    return
                }
                // Counts as no internet on a host lookup failure or when the description contains
                // ERR_INTERNET_DISCONNECTED, with a null description counting as false. In that
                // case the network hint is appended to the message.
                val isNoInternet: Boolean = e.errorCode == ERROR_HOST_LOOKUP || e.description?.contains("ERR_INTERNET_DISCONNECTED") ?: false
                val errorText: String = TextStrings.QRScanner.resolveError
                val errorTextWithNetworkHint: String = errorText + " " + TextStrings.QRScanner.resolveErrorNetworkExtra

                val showErrorDialog = Runnable {
                    // Checked again when the runnable runs, so no native dialog appears while the
                    // fallback dialog is available.
                    if (isFallbackDialogAvailable()) {
                        return@Runnable
                    }

                    NativeDialog.Builder(view.context)
                            .setMessage(if (isNoInternet) errorTextWithNetworkHint else errorText)
                            .addButton(TextStrings.General.ok) { nativeDialog -> nativeDialog.dismiss() }
                            .build()
                            .show()
                }
                // NativeDialog is built and shown on the main thread: through the activity when
                // there is one, otherwise by posting to the main looper.
                if (view.context is Activity) {
                    (view.context as Activity).runOnUiThread(showErrorDialog)
                } else {
                    Handler(Looper.getMainLooper()).post(showErrorDialog)
                }
            }
        }
        webChromeClient = object : WebChromeClient() {
            override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
                // JS errors are logged as warnings and returning true marks them handled; all
                // other levels get the default handling.
                if (consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.ERROR) {
                    Log.w(TAG, "JS error occurred", LogData().add("message", consoleMessage.message()))
                    return true
                }
                return super.onConsoleMessage(consoleMessage)
            }
        }
        // The first load starts during construction, so isInitialized is already true when a
        // constructor returns.
        loadCodesAPI()
    }


    /**
     * Checks for a change in personId and accessToken. If so, it tries to a reload of currently displayed site.
     *
     * @return true if something is reloaded, false otherwise
     */
    fun checkReloadOnRenewToken(): Boolean {
        // An expired web token blocks any reload here, and reload() checks it as well.
        if (LoginManager.getInstance().isWebTokenExpired) {
            return false
        }

        // The load is posted to the main looper, so true is returned before loading actually
        // starts.
        return if (chaynsWebView.checkAccessTokenChange()) {
            Log.i(ChaynsCodesWebView.TAG, "Reload CodesAPI after token expired.", LogstashData().setPersonId(LoginManager.getInstance().currentPersonId ?: "null"))
            Handler(Looper.getMainLooper()).post { loadCodesAPI() }
            true
        } else {
            false
        }
    }


    override fun reload() {
        // checkReloadOnRenewToken runs first and may post a full CodesAPI load. Only when it did
        // not, and the token is valid, does a plain reload happen, and only after the first load.
        if (!checkReloadOnRenewToken() && !LoginManager.getInstance().isWebTokenExpired) {
            if (isInitialized) {
                super.reload()
            }
        }
    }

    fun loadCodesAPI() {
        val requestHeaders: HashMap<String, String> = HashMap()

        val accessToken: String? = LoginManager.getInstance().currentToken
        // Without a current token no Authorization header is sent.
        accessToken?.let {
            requestHeaders["Authorization"] = "Bearer $it"
        }

        requestHeaders["X-mychanys"] = "7214"

        requestHeaders["chayns-login"] = "1"

        val url: String = context.resources.getString(R.string.chayns_codes_api_webview_url)

        // The flag reset and the load run later on the view's message queue, while isInitialized
        // below is set at once.
        post {
            didWebViewLoadFail = false
            loadUrl(SlitteURLHelper.checkAndCorrectUrl(url), requestHeaders)
        }

        isInitialized = true
    }

    fun handleQRCodeResult(data: Intent, addJSONParam: Any?) {
        // Example: with reloadForError true and the network up, or after a failed CodesAPI load,
        // the page reloads and the data is parked. With reloadForError true and no network, the
        // result is delivered at once.
        if ((reloadForError && NetworkUtils.isNetworkAvailable()) || didWebViewLoadFail) {
            val logData = LogData()
            logData.add("didWebViewLoadFail", didWebViewLoadFail)
            logData.add("reloadForError", reloadForError)
            logData.add("NetworkUtils.isNetworkAvailable", NetworkUtils.isNetworkAvailable())
            Log.i("ExecuteQrEvent", "chaynsCodesWebView not ready. Reload", logData)
            loadCodesAPI()
            reloadForError = false
            temporaryIntent = data
            temporaryAddJSONParam = addJSONParam
        } else {
            temporaryIntent = null
            temporaryAddJSONParam = null
            if (data.hasExtra(CameraPreview.intentQrCodeResult)) {
                Log.i("ExecuteQrEvent", "Fire to web", LogData().add("extra", "intentQrCodeResult"))
                // The extras are non-null here because hasExtra returned true.
                fireQRCodeResult(data.getExtras()!!.getString(CameraPreview.intentQrCodeResult), null, addJSONParam)
            } else {
                // no QR code result in the intent
                Log.i("ExecuteQrEvent", "Fire to web", LogData().add("extra", "fallback"))
                // The page still receives addJSONParam, with a null result.
                fireQRCodeResult(null, null, addJSONParam)
            }
        }
    }

    fun fireQRCodeResult(_result: String?, geoLocation: RequestGeoLocationCall.GeoLocation?, addJSONParam: Any?) {
        // Packs the values into a QRScanCallResponse and passes it to the single-argument
        // overload.
        val response = QRScanCall.QRScanCallResponse(_result, geoLocation, 0, addJSONParam)

        fireQRCodeResult(response)
    }

    fun fireQRCodeResult(result: Any?) {
        val wrapper = WebDialogWrapper.getInstance()
        // When the web dialog wrapper accepts the result through its QR_CODE_ADVANCED callback,
        // this view's callbacks are left untouched.
        if (wrapper != null && wrapper.executeCallbackAndCloseScanner(ChaynsWebViewCallback.QR_CODE_ADVANCED, result)) {
            return
        }

        // QR_CODE_ADVANCED takes priority over QR_CODE. Each callback used here is removed after
        // one call, so a new registration is needed for the next result.
        if (chaynsWebView.hasCallback(ChaynsWebViewCallback.QR_CODE_ADVANCED)) {
            chaynsWebView.getCallback(ChaynsWebViewCallback.QR_CODE_ADVANCED).callback(result)
            Log.i("ExecuteQrEvent", "Callback to web", LogData().add("message", "CodesWebView. QR_CODE_ADVANCED"))
            // The sliding scanner is closed only when an activity instance exists.
            if (SlitteActivity.getInstance() != null) {
                SlitteActivity.getInstance()!!.closeSlidingQRScanner()
            }
            chaynsWebView.removeCallback(ChaynsWebViewCallback.QR_CODE_ADVANCED)
        } else if (chaynsWebView.hasCallback(ChaynsWebViewCallback.QR_CODE)) {
            chaynsWebView.getCallback(ChaynsWebViewCallback.QR_CODE).callback(result)
            Log.i("ExecuteQrEvent", "Callback to web", LogData().add("message", "CodesWebView. QR_CODE"))
            if (SlitteActivity.getInstance() != null) {
                SlitteActivity.getInstance()!!.closeSlidingQRScanner()
            }
            chaynsWebView.removeCallback(ChaynsWebViewCallback.QR_CODE)
        } else {
            // With no callback registered, the result is only logged and then dropped.
            Log.i("ExecuteQrEvent", "Callback to web", LogData().add("message", "CodesWebView. No callback registered"))
        }
    }
}
