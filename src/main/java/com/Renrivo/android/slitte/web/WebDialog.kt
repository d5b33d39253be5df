/*
 * Manages one reusable WebView overlay that loads a dialog page, pushes content into it by script
 * and reports the outcome to a Callback. createWebDialog stores the activity, content and
 * callbacks, then starts checkETagHeader, which leads either to setupWebView (build and load) or
 * straight to showWebDialog; DialogWebViewClient.onPageFinished also calls showWebDialog while
 * showOnFinishLoading is set. dismissWebViewDialog hides the view and hands any result to the
 * stored callback, while resetWebDialogs tears the view down so that the next createWebDialog
 * builds a new one. The activity, server URL, last ETag, DOM-ready flag and closed-too-soon
 * counter are kept across calls, and they decide whether the view is reused or rebuilt.
 */
package com.Renrivo.android.slitte.web

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Color
import android.net.MailTo
import android.net.Uri
import android.net.http.SslError
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.webkit.ConsoleMessage
import android.webkit.JavascriptInterface
import android.webkit.SslErrorHandler
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

import com.Renrivo.android.chayns.calls.data.Callback
import com.Renrivo.android.chayns.api.network.ServerURL
import com.Renrivo.android.helpers.NetworkUtils
import com.Renrivo.android.helpers.StaticMethods
import com.Renrivo.android.slitte.R
import com.Renrivo.android.slitte.SlitteActivity
import com.Renrivo.android.slitte.SlitteApp
import com.Renrivo.android.slitte.events.OnBackPressedEvent
import com.Renrivo.android.slitte.manager.LoginManager
import com.Renrivo.android.slitte.manager.SettingsManager
import com.Renrivo.android.slitte.manager.TabManager
import com.Renrivo.android.slitte.utils.Preferences
import com.Renrivo.android.slitte.utils.events.EventBus
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.squareup.otto.Subscribe
import com.renrivo.android.tobittextlib.TobitTextLib
import com.renrivo.javaLogger.Log
import com.renrivo.loggerInterface.LogData
import com.renrivo.loggerInterface.LogstashData

import java.io.IOException

import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

import org.json.JSONObject

/**
 * Each instance registers itself with EventBus in init, so onBackPressed receives events for as
 * long as the bus holds it; id becomes the dialogId query parameter and appears in logs, and
 * xmlLayout is the layout inflated to obtain rlContainer.
 */
@SuppressLint("SetJavaScriptEnabled")
class WebDialog(val id: Int, val xmlLayout: Int) {

    companion object {
        /**
         * The name under which this object is exposed to page scripts, so that script calls to
         * postMessage on it reach postMessage below.
         */
        private const val JS_INTERFACE = "chaynsMessage"
        const val PREFERENCE_WAS_WEBDIALOG_LOADED_ONCE = "PREFERENCE_WAS_WEBDIALOG_LOADED_ONCE"

        /**
         * True only when an app context exists and either a dialog was shown before (showWebDialog
         * stores the preference) or the network is available; offline on a device that has never
         * shown a dialog, it returns false.
         */
        fun canLoadWebDialog(): Boolean {
            val context = SlitteApp.getAppContext()

            return context != null && (Preferences.getPreference(context, PREFERENCE_WAS_WEBDIALOG_LOADED_ONCE, false) || NetworkUtils.isNetworkAvailable())
        }
    }

    /**
     * Created in setupWebView; other classes can read it but cannot replace it.
     */
    var webViewDialog: ChaynsWebView? = null
        private set
    private var rlContainer: RelativeLayout? = null
    private var vWebDialog: View? = null
    /**
     * ETag of the dialog script from the last HEAD response that carried one; stays empty until
     * that first response arrives.
     */
    private var eTag: String? = null
    private var mActivity: Activity? = null
    private var rootView: ViewGroup? = null
    /**
     * Written by setVisibility, which sets it true only for VISIBLE, and set to false by
     * createWebDialog and resetWebDialogs.
     */
    private var webDialogShown: Boolean = false
    val isWebDialogShown: Boolean
        get() = this.webDialogShown
    /**
     * Set from outside through setDOMReady; while it is false, the next createWebDialog rebuilds
     * the view instead of reusing it.
     */
    private var isDOMReady = false
    private var dismissed = false
    private var resetted = false
    /**
     * True when the activity passed to createWebDialog has a different class name than the
     * previous one, or when there was no previous one.
     */
    private var newActivity = false
    private var isInitialized: Boolean = false
    private var webDialogCallback: Callback<JsonObject>? = null
    private var mPostMessageCallback: Callback<String>? = null
    private var currentBottomMargin = -1
    private var webDialogServerUrl: String? = null
    /**
     * Arbitrary object that showWebDialog turns into JSON; while it is null, showWebDialog does
     * nothing.
     */
    private var webDialogContent: Any? = null
    /**
     * When true, onPageFinished shows the dialog after loading; token reloads and URL switches
     * clear it, so those reloads do not bring the dialog up on their own.
     */
    private var showOnFinishLoading: Boolean = false
    private val TAG = WebDialog::class.java.name
    /**
     * Uses the calling thread's looper, or the main looper if that thread has none; it only
     * carries the 200 ms closed-too-soon timer, so removeCallbacksAndMessages(null) cancels
     * nothing else.
     */
    private val checkClosedHandler: Handler = Handler(Looper.myLooper()?: Looper.getMainLooper())
    /**
     * True for 200 ms after each createWebDialog; each dismissal inside that window raises
     * closedTooSoonCounter, and once the counter reaches 2 the next createWebDialog forces a
     * rebuild.
     */
    private var closedTooSoon: Boolean = false
    private var closedTooSoonCounter: Int = 0
    var currentTappId = 0
    var qrCode: String? = null
    private var isKeyboardOpen = false

    /**
     * One-shot hook that runs on the next onPageFinished and is then cleared.
     */
    private var onDialogLoaded: (()->Unit)? = null

    /**
     * Synchronized on this instance. Example of the rebuild rule: if two dialogs in a row are
     * dismissed within 200 ms of being opened, the counter reaches 2 and the third call resets and
     * rebuilds the view.
     */
    @Synchronized
    fun createWebDialog(activity: Activity, callback: Callback<JsonObject>, showTappBar: Boolean, blur: Boolean, fixOrientation: Boolean, dialogServerUrl: String?, dialogContent: Any?, postMessageCallback: Callback<String>?, qrCode: String?, onDialogLoaded: (()->Unit)? = null) {
        Log.v(TAG, "createWebDialog " + Gson().toJson(dialogContent))

        this.resetted = false
        this.dismissed = false

        // Runs before mActivity is replaced, so a token reload targets the view that already
        // exists.
        this.checkReloadOnRenewToken()

        this.closedTooSoon = true
        this.qrCode = qrCode
        this.onDialogLoaded = onDialogLoaded

        // If no dismissal happens within 200 ms, this clears both the flag and the counter;
        // dismissWebViewDialog removes this pending reset, so the counter can keep growing across
        // quick closes.
        checkClosedHandler.postDelayed({
            this@WebDialog.closedTooSoon = false
            this@WebDialog.closedTooSoonCounter = 0
        }, 200)

        val pm = activity.packageManager
        try {
            val thisInfo = pm.getActivityInfo(activity.componentName, 0)
            // Compares class names of the new and the previous activity; with no previous activity
            // the elvis branch yields true, and on NameNotFoundException newActivity keeps its old
            // value.
            val activityInfo = if (this.mActivity?.componentName != null) pm.getActivityInfo(this.mActivity?.componentName!!, 0) else null
            newActivity = activityInfo?.name?.let { thisInfo.name != it } ?: true
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }

        currentTappId = TabManager.INSTANCE.currentTappId

        this.mActivity = activity

        // A callback still pending from an earlier dialog is answered with the default result
        // before the new callback replaces it.
        this.returnDefaultValue()

        // Field updates and view work run on the UI thread, so they happen after this method has
        // returned when it was called from another thread.
        mActivity?.runOnUiThread {
            this.webDialogCallback = callback
            this.webDialogContent = dialogContent
            this.mPostMessageCallback = postMessageCallback
            this.webDialogShown = false

            // Returns true whenever an activity is set, which this method has just ensured, so
            // showOnFinishLoading is set here.
            val serverUrlSet = this.setWebViewDialogServerUrl(dialogServerUrl)

            if (serverUrlSet) {
                this.showOnFinishLoading = true
            }

            // Rebuild when there is no container, the activity changed, the dialog was closed too
            // soon at least twice, or the page never reported DOM ready; otherwise the loaded view
            // is reused.
            if (rlContainer == null || newActivity || closedTooSoonCounter >= 2 || !isDOMReady) {
                closedTooSoonCounter = 0
                resetWebDialogs()

                //Reset all values like a new WebDialog
                dismissed = false
                resetted = false

                // With true, checkETagHeader ends in setupWebView; with false, it ends in
                // showWebDialog unless the script's ETag changed, which also rebuilds.
                checkETagHeader(true)
            } else if (serverUrlSet) {
                this.checkETagHeader(false)
            }

            //Fix Orientation
            if (fixOrientation) {
                // SCREEN_ORIENTATION_LOCKED keeps the activity in its current orientation; nothing
                // in this class unlocks it again.
                mActivity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LOCKED
            }

            //Make Fullscreen
            rootView?.fitsSystemWindows = false
        }
    }

    fun setDOMReady() {
        isDOMReady = true
    }

    /**
     * Acts only after setupWebView has run and a URL is known; it then clears showOnFinishLoading
     * and reloads when the view reports that the access token has changed.
     */
    fun checkReloadOnRenewToken() {
        if (!isInitialized) {
            return
        }

        if (webDialogServerUrl.isNullOrEmpty()) {
            return
        }

        showOnFinishLoading = false

        if (webViewDialog?.chaynsWebView?.checkAccessTokenChange() == true) {
            Log.i(TAG, "Reload WebDialog after token expired.", LogstashData().setPersonId(LoginManager.getInstance().currentPersonId ?: "null"))
            reloadToken()
        }
    }

    /**
     * Reloads the current URL on the main thread; webViewHeaders is read at call time, so the
     * request carries the latest token.
     */
    fun reloadToken() {
        showOnFinishLoading = false

        webDialogServerUrl?.let {
            Handler(Looper.getMainLooper()).post {
                webViewDialog?.loadUrl(it, webViewHeaders)
            }
        }
    }

    /**
     * True after a dismissal or a reset; createWebDialog clears both flags.
     */
    fun isDismissedOrResetted() = dismissed || resetted

    /**
     * Hides the view with GONE and recomputes the URL from the default base; a load starts only if
     * the result differs from the stored URL.
     */
    fun setWebViewDialogServerUrl() {
        setVisibility(View.GONE)

        setWebViewDialogServerUrl(null)
    }

    /**
     * Three cases: no stored URL, so store the new one for setupWebView to load; a different URL
     * while a view exists, so store it and load it now; otherwise nothing changes. It returns
     * false only without an activity.
     */
    private fun setWebViewDialogServerUrl(dialogServerUrl: String?): Boolean {
        if (mActivity == null) {
            return false
        }

        val dialogUrl = getUrl(dialogServerUrl)

        if (webDialogServerUrl.isNullOrEmpty()) {
            showOnFinishLoading = true

            webDialogServerUrl = dialogUrl
        } else if (dialogUrl != webDialogServerUrl && webViewDialog != null) {
            showOnFinishLoading = false

            webDialogServerUrl = dialogUrl

            dialogUrl?.let {
                Handler(Looper.getMainLooper()).post {
                    webViewDialog?.loadUrl(it, webViewHeaders)
                }
            }
        }

        return true
    }

    /**
     * Sends {"buttonType": -1.0} to a pending callback and then drops the callback, so each
     * callback receives at most one answer.
     */
    fun returnDefaultValue() {
        if (webDialogCallback != null) {
            var returnObject: JsonObject? = null

            try {
                val oldObjectDialog = JSONObject()
                // Built with org.json and re-parsed with Gson because the callback expects a Gson
                // JsonObject.
                oldObjectDialog.put("buttonType", -1.0)

                val gsonParser = JsonParser()
                returnObject = gsonParser.parse(oldObjectDialog.toString()).asJsonObject
            } catch (ex: Exception) {
                ex.printStackTrace()
            }

            if (returnObject != null) {
                webDialogCallback?.callback(returnObject)
            }
            webDialogCallback = null
        }
    }

    /**
     * Builds a fresh view tree for the current activity: inflates the layout, creates the web view
     * inside rlContainer, attaches clients and script interfaces, and starts loading the stored
     * URL; rlContainer itself is only attached to the screen in showWebDialog.
     */
    internal fun setupWebView() {
        Log.v(TAG, "setupWebView")
        try {
            rootView = mActivity?.findViewById(android.R.id.content)

            val inflater = mActivity?.layoutInflater
            // Inflated without a parent, so the root's layout attributes are not applied;
            // showWebDialog supplies its own layout params when it attaches rlContainer.
            vWebDialog = inflater?.inflate(xmlLayout, null)

            rlContainer = vWebDialog?.findViewById(R.id.rlContainer)

            webViewDialog = ChaynsWebView(mActivity!!, true)

            // INVISIBLE rather than GONE, so the page can load and lay out before showWebDialog
            // makes it visible.
            this.setVisibility(View.INVISIBLE)

            webViewDialog?.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)

            rlContainer?.addView(webViewDialog)
            webViewDialog?.let { webViewDialog ->
                webViewDialog.webViewClient = DialogWebViewClient()

                webViewDialog.setBackgroundColor(Color.TRANSPARENT)
                webViewDialog.addJavascriptInterface(this, JS_INTERFACE)
                // LoadChecker receives the URL and headers as they are now; later URL changes or
                // token refreshes are not passed on to it.
                webViewDialog.addJavascriptInterface(LoadChecker(mActivity, webViewDialog, this.webDialogServerUrl, this.webViewHeaders), "LoadChecker")
                webViewDialog.settings.javaScriptEnabled = true
                // With no stored URL nothing is loaded here; setWebViewDialogServerUrl loads later
                // URLs itself once the view exists.
                webDialogServerUrl?.let {
                    webViewDialog.loadUrl(it, webViewHeaders)
                }

                webViewDialog.webChromeClient = object : WebChromeClient() {
                    // File selection is handed to the running SlitteActivity, which receives the
                    // callback that delivers the chosen files.
                    override fun onShowFileChooser(webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>, fileChooserParams: FileChooserParams): Boolean {
                        if(SlitteActivity.getInstance() != null) {
                            SlitteActivity.getInstance()?.handleWebViewOnShowFileChooser(filePathCallback, fileChooserParams)
                        }

                        return true
                    }

                    override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
                        Log.v(TAG, "WV Console", LogData().add("console_message", consoleMessage.message()))

                        return super.onConsoleMessage(consoleMessage)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Pads the container by the system bars and the keyboard combined, taking the larger inset
        // on each side; for example, an open keyboard of 900 px replaces a 60 px navigation bar as
        // the bottom padding.
        rootView?.let { rootView ->
            ViewCompat.setOnApplyWindowInsetsListener(rootView) { _, insets ->
                val barInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars() or WindowInsetsCompat.Type.ime())

                rlContainer?.setPadding(barInsets.left, barInsets.top, barInsets.right, barInsets.bottom)

                return@setOnApplyWindowInsetsListener insets
            }
        }

        // From here on, checkReloadOnRenewToken is allowed to act.
        isInitialized = true
    }

    /**
     * Rebuilt on every read, so the Authorization header reflects the token at the moment of the
     * load; without a token it is left out.
     */
    private val webViewHeaders: Map<String, String>
        get() {
            val headers = HashMap<String, String>()

            LoginManager.getInstance().currentToken?.let {
                headers["Authorization"] = "Bearer $it"
            }

            headers["X-mychanys"] = "7214"

            return headers
        }

    /**
     * Posted to the UI thread and ignored until setupWebView has created the view; webDialogShown
     * becomes true only for VISIBLE.
     */
    fun setVisibility(visibility: Int) {
        mActivity?.runOnUiThread {
            if (webViewDialog != null) {
                Log.v(TAG, "webDialog (id: $id, setVisibillity: $visibility)")
                webDialogShown = visibility == View.VISIBLE
                webViewDialog?.visibility = visibility
            }
        }
    }

    /**
     * Builds the dialog URL from the custom base, or the default one when the custom base is null
     * or empty, with one trailing slash removed and the display settings appended as query
     * parameters.
     */
    private fun getUrl(customUrl: String?): String? {
        val activity = this.mActivity ?: return null

        val defaultUrl: String? = ServerURL.rest(activity.resources.getString(R.string.webdialog_url_live))

        var baseUrl = if (customUrl.isNullOrEmpty()) defaultUrl else customUrl

        baseUrl?.let {
            if (it.endsWith("/")) {
                baseUrl = it.substring(0, it.length - 1)
            }
        }

        val settingsManager = SettingsManager.getINSTANCE(activity)
        val theme: String = settingsManager.themeMode.ordinal.toString()
        val siteID = SlitteApp.getSiteID()
        // The mask drops the alpha byte and %06X pads with zeros: an ARGB value of 0xFF0000FF
        // becomes "0000FF".
        val color = String.format("%06X", 0xFFFFFF and SlitteApp.getDefaultColorSchemeColor())
        val colorscheme: String = SlitteApp.getColorSchemeID(SlitteApp.getDefaultColorSchemeColor()).toString()

        return "$baseUrl?colormode=$theme&color=$color&colorscheme=$colorscheme&os=Android&displaysize=${StaticMethods.getDisplaySize(activity)}&lang=${TobitTextLib.appLang}&fontid=${settingsManager.font}&siteId=$siteID&AppVersion=7214&dialogId=$id"
    }

    /**
     * Needs both a container and content; a JSONObject is copied through its string form, and
     * anything else goes through Gson, so content whose JSON is not an object makes the
     * constructor throw and the method returns without showing anything.
     */
    @SuppressLint("NewApi")
    internal fun showWebDialog() {
        if (rlContainer == null || webDialogContent == null) {
            return
        }
        Log.v(TAG, "showWebDialog")
        var oldContentObject: JSONObject? = null

        try {
            if (webDialogContent is JSONObject) {
                oldContentObject = JSONObject(webDialogContent.toString())
            } else {
                val gson = Gson()
                val newContentJsonValue: String = gson.toJson(webDialogContent)
                oldContentObject = JSONObject(newContentJsonValue)
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }

        if (oldContentObject == null) {
            return
        }
        // The JSONObject's string form is inserted as a script object literal for the page's
        // receiveAppCall.
        val script = "window.dialog.receiveAppCall($oldContentObject);"

        Handler(Looper.getMainLooper()).post {
            try {
                webViewDialog?.evaluateJavascript(script, null)

                val lParams = FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

                // The container is attached only once; addView would throw if the container
                // already had a parent.
                if (rlContainer?.parent == null) {
                    rootView?.addView(rlContainer, lParams)
                }

                // Remembered so that canLoadWebDialog allows later dialogs even without a network.
                Preferences.setPreference(mActivity, PREFERENCE_WAS_WEBDIALOG_LOADED_ONCE, true)
                rlContainer?.visibility = View.VISIBLE
                setVisibility(View.VISIBLE)

                Log.v(TAG, "showWebDialog finished")
            } catch (ex: Exception) {
                Log.e(TAG, ex, "WebDialogContent Error", LogData().add("failingUrl", script))
            }
        }

    }

    /**
     * Sends API call 113 to the page, then after 300 ms hides the view through the normal dismiss
     * path without a result.
     */
    fun dismissWithAnimation() {
        webViewDialog ?: return

        val script = "window.dialog.receiveApiCall(null, null, 113);"

        webViewDialog?.evaluateJavascript(script, null)

        Handler(Looper.getMainLooper()).postDelayed({ dismissWebViewDialog(null, false) }, 300)
    }

    fun dismissWebViewDialog(dialogResult: Any?, keepOpened: Boolean) {
        // A dismissal within 200 ms of creation cancels the pending reset and increments the
        // counter that createWebDialog checks.
        if (closedTooSoon) {
            checkClosedHandler.removeCallbacksAndMessages(null)
            closedTooSoonCounter++
            Log.w(TAG, "WebDialog closed too soon", LogData().add("closedTooSoonCounter", closedTooSoonCounter))
        }

        if(!keepOpened) {
            setVisibility(View.INVISIBLE)
        }

        // The result goes Gson → org.json → Gson; a result that is not a JSON object throws, and
        // the callback is then dropped without being called.
        if (webDialogCallback != null && dialogResult != null) {
            var returnObject: JsonObject? = null

            try {
                val gson = Gson()
                val newResultJsonValue: String = gson.toJson(dialogResult)
                val oldResultObject = JSONObject(newResultJsonValue)
                val gsonParser = JsonParser()
                returnObject = gsonParser.parse(oldResultObject.toString()).asJsonObject
            } catch (e: Exception) {
                e.printStackTrace()
            }

            if (returnObject != null) {
                webDialogCallback?.callback(returnObject)
            }

            webDialogCallback = null
        } else {
            // Without a result or a pending callback, the page's registered BACK_BUTTON callback
            // is fired instead, if it has one.
            webViewDialog?.let { view ->
                view.chaynsWebView?.let { chaynsWebView ->
                    if (chaynsWebView.hasCallback(ChaynsWebViewCallback.BACK_BUTTON)) {
                        chaynsWebView.getCallback(ChaynsWebViewCallback.BACK_BUTTON).callback(null)
                    }
                }
            }
        }

        dismissed = true

        // Clears the QR code held by the running activity on every dismissal.
        SlitteActivity.getInstance()?.currentQrCode = null
    }

    /**
     * Toggles the container between VISIBLE and GONE; if the field is null, it looks the container
     * up again in the inflated view and does nothing when that also fails.
     */
    fun hideShowWebDialog(show: Boolean) {
        if (rlContainer == null) {
            rlContainer = vWebDialog?.findViewById(R.id.rlContainer)
        }

        if (rlContainer == null) {
            return
        }
        mActivity?.runOnUiThread { rlContainer?.visibility = if (show) View.VISIBLE else View.GONE }
    }

    /**
     * View removal is posted to the UI thread, but the flags below change at once, so
     * isDismissedOrResetted is already true while the old view may still be on screen.
     */
    fun resetWebDialogs() {
        Log.v(TAG, "resetWebDialogs")
        mActivity?.runOnUiThread {
            webViewDialog?.destroy()

            rlContainer?.let {
                rootView?.removeView(it)
            }

            rlContainer = null
        }

        isDOMReady = false
        webDialogShown = false
        resetted = true
        dismissed = true
    }

    /**
     * Routes navigation inside the dialog and tracks, for each page load, whether it was
     * redirected and whether it failed.
     */
    private inner class DialogWebViewClient : WebViewClient() {
        var isRedirected: Boolean = false
        var errorFound: Boolean = false

        /**
         * Only a URL equal to the stored dialog URL loads inside the web view; for example, a
         * chayns- link for another site ID is consumed without any action, and any other web link
         * opens in a custom tab.
         */
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            when {
                url.startsWith("chayns-") -> {
                    val slitteActivity = SlitteActivity.getInstance()
                    if (slitteActivity != null && url.startsWith("chayns-${SlitteApp.getSiteID()}")) {
                        val action = Intent()
                        val data = Uri.parse(url)
                        action.data = data
                        action.action = "android.intent.action.VIEW"

                        slitteActivity.handleOnResumeAction(action, "INTENT_ACTION_CHAYNS_PROTOCOL")
                    }

                    return true
                }

                url.startsWith("tel:") -> {
                    // ACTION_DIAL opens the dialer with the number filled in but does not place
                    // the call.
                    val intent = Intent(Intent.ACTION_DIAL, Uri.parse(url))
                    try {
                        view.context.startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                        e.printStackTrace()
                    }
                    return true
                }

                url.startsWith("mailto:") -> {
                    // Comma-separated to and cc lists become address arrays; missing subject or
                    // body become empty strings.
                    val mailTo = MailTo.parse(url)

                    val emailIntent = Intent(Intent.ACTION_SEND)
                    emailIntent.type = "text/plain"
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, if (mailTo.to == null) arrayOf<String>() else mailTo.to.split(",").toTypedArray())
                    emailIntent.putExtra(Intent.EXTRA_CC, if (mailTo.cc == null) arrayOf<String>() else mailTo.cc.split(",").toTypedArray())
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, mailTo.subject ?: "")
                    emailIntent.putExtra(Intent.EXTRA_TEXT, mailTo.body ?: "")
                    try {
                        view.context.startActivity(emailIntent)
                    } catch (e: ActivityNotFoundException) {
                        e.printStackTrace()
                    }
                    return true
                }

                url == webDialogServerUrl -> {
                    isRedirected = true
                }

                else -> {
                    SlitteApp.openCustomTabIntent(mActivity, false, url)
                    return true
                }
            }

            return false
        }

        /**
         * Resets the per-load flags, so an error from an earlier load does not block this one.
         */
        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            isRedirected = false

            this.errorFound = false
        }

        /**
         * Runs the one-shot hook, shows the dialog if this load had no error and showing is
         * requested, and schedules the script check.
         */
        override fun onPageFinished(view: WebView, url: String) {
            onDialogLoaded?.invoke()
            onDialogLoaded = null

            Log.v(TAG, "onPageFinished", LogData().add("isRedirected", isRedirected).add("errorFound", this.errorFound).add("webDialogIsShown", webDialogShown))
            if (!isRedirected) {
                isRedirected = true
            }

            if (!this.errorFound) {
                if (showOnFinishLoading) {
                    showWebDialog()
                }
            }

            // Two seconds after each finished load, checkJSDevice asks the page through
            // LoadChecker whether it detected Android and reloads it if not.
            Handler(Looper.getMainLooper()).postDelayed({ this@WebDialog.checkJSDevice() }, 2000)
        }

        /**
         * Setting errorFound stops onPageFinished from showing this load; timeout, connect and
         * host-lookup failures are logged as warnings, all other errors as errors.
         */
        override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
            this.errorFound = true

            if (errorCode == WebViewClient.ERROR_TIMEOUT || errorCode == WebViewClient.ERROR_CONNECT || errorCode == WebViewClient.ERROR_HOST_LOOKUP) {
                Log.w(TAG, "BaseUrl Error", LogData().add("failingUrl", failingUrl).add("errorCode", errorCode).add("description", description))
            } else {
                Log.e(TAG, "BaseUrl Error", LogData().add("failingUrl", failingUrl).add("errorCode", errorCode).add("description", description))
            }
        }

        override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler, error: SslError) {
            super.onReceivedSslError(view, handler, error)
        }
    }

    // HEAD request on the dialog script; its ETag decides whether the web view has to be rebuilt
    private fun checkETagHeader(isSetup: Boolean) {
        // A new client is created for each check; the HEAD request fetches only the headers of the
        // dialog script.
        val client = OkHttpClient()
        val request = Request.Builder().url(ServerURL.rest("https://chayns-res.renrivo.com/API/v3.1/dialog/js/dialog.js")).method("HEAD", null).build()
        client.newCall(request).enqueue(object : okhttp3.Callback {

            // A failed request continues as if the ETag had not changed.
            override fun onFailure(call: Call, e: IOException) {
                Handler(Looper.getMainLooper()).post {
                    if (isSetup) {
                        setupWebView()
                    } else {
                        showWebDialog()
                    }
                }
            }

            override fun onResponse(call: Call, response: Response) {
                val eTagHeader = response.header("ETag")
                // Decision: no ETag stored yet or an unchanged ETag continues with setup or show;
                // a changed ETag resets and rebuilds even when only a show was requested. If the
                // response has no ETag header, nothing is scheduled and eTag keeps its value.
                if (!TextUtils.isEmpty(eTagHeader)) {
                    if (TextUtils.isEmpty(eTag)) {
                        Handler(Looper.getMainLooper()).post {
                            if (isSetup) {
                                setupWebView()
                            } else {
                                showWebDialog()
                            }
                        }
                    } else if (eTag != eTagHeader) {
                        // Called from the OkHttp callback thread; resetWebDialogs posts its view
                        // work to the UI thread on its own.
                        resetWebDialogs()

                        Handler(Looper.getMainLooper()).post {
                            setupWebView()
                        }
                    } else {
                        Handler(Looper.getMainLooper()).post {
                            if (isSetup) {
                                setupWebView()
                            } else {
                                showWebDialog()
                            }
                        }
                    }

                    // Stored only after the comparison, so each check compares against the
                    // previous response.
                    eTag = eTagHeader
                }
            }
        })
    }

    /**
     * Invoked by page scripts through the interface name; the WebView runs such calls on a
     * background thread, so the callback is not on the UI thread.
     */
    @JavascriptInterface
    fun postMessage(message: String) {
        mPostMessageCallback?.callback(message)
    }

    /**
     * Second script interface, holding the activity, view, URL and headers captured in
     * setupWebView.
     */
    class LoadChecker(var activity: Activity?, var dialogWebView: ChaynsWebView, var url: String?, var headers: Map<String, String>) {

        // reloads the dialog when chayns.env.isAndroid turned out to be undefined
        @JavascriptInterface
        fun onLoaded(result: String) {
            // result is a script typeof string: "undefined" triggers a reload, while a value such
            // as "boolean" leaves the page alone.
            if (result.contains("undefined")) {
                url?.let { androidUrl ->
                    activity?.runOnUiThread {
                        dialogWebView.loadUrl(androidUrl, headers)
                    }
                }
            }
        }
    }

    /**
     * The javascript: URL evaluates the typeof expression in the page and passes the result to
     * LoadChecker.onLoaded.
     */
    private fun checkJSDevice() {
        webViewDialog?.loadUrl("javascript:LoadChecker.onLoaded(typeof chayns.env.isAndroid)")
    }

    /**
     * Acts only while the container is visible; a DISABLE_BACK_NAVIGATION callback registered by
     * the page takes precedence and keeps the dialog open, otherwise the dialog is dismissed
     * without a result.
     */
    @Subscribe
    fun onBackPressed(event: OnBackPressedEvent) {
        if (rlContainer != null && rlContainer!!.visibility == View.VISIBLE) {
            webViewDialog?.chaynsWebView?.let { chaynsWebView ->
                if (chaynsWebView.hasCallback(ChaynsWebViewCallback.DISABLE_BACK_NAVIGATION)) {
                    val callback = chaynsWebView.getCallback(ChaynsWebViewCallback.DISABLE_BACK_NAVIGATION)

                    callback?.callback(null)
                    return
                }
            }
            dismissWebViewDialog(null, false)
        }
    }

    /**
     * Registration makes onBackPressed receive OnBackPressedEvent.
     */
    init {
        EventBus.getInstance().register(this)
    }
}
