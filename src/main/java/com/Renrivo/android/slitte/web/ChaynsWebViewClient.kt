/*
 * Runs a tab's WebView behind a placeholder view. The placeholder shows the tab icon while a page
 * loads, then fades out as the page fades in, and on failure it shows an offline overlay or a
 * server-error overlay with a countdown. The constructor styles the placeholder and builds the
 * error views. onPageStarted resets both overlays and arms a 60-second timeout, which
 * onPageFinished, the two onReceivedError overloads and the timeout itself then settle. They share
 * state through errorWhileLoading, serverError, isErrorPage and isDomReady, and through the Tab
 * held in the WebView's tag.
 */
package com.Renrivo.android.slitte.web

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.BitmapDrawable
import android.net.MailTo
import android.net.Uri
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.webkit.URLUtil
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.IconView
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.net.toUri

import com.Renrivo.android.colors.ColorManager
import com.Renrivo.android.colors.ColorManager.COLORS
import com.Renrivo.android.colors.ColorManager.MODE
import com.Renrivo.android.extensions.getRequestId
import com.Renrivo.android.helpers.NetworkUtils
import com.Renrivo.android.helpers.StaticMethods
import com.Renrivo.android.icons.iconify.FAIconManager
import com.Renrivo.android.icons.iconify.Iconify
import com.Renrivo.android.slitte.R
import com.Renrivo.android.slitte.SlitteActivity
import com.Renrivo.android.slitte.SlitteApp
import com.Renrivo.android.slitte.data.FileManager
import com.Renrivo.android.slitte.data.model.GlobalInformation
import com.Renrivo.android.slitte.data.model.Tab
import com.Renrivo.android.slitte.data.model.WebviewResource
import com.Renrivo.android.slitte.manager.LoginManager
import com.Renrivo.android.slitte.manager.ResourceManager
import com.Renrivo.android.slitte.manager.SettingsManager
import com.Renrivo.android.slitte.util.TextStrings
import com.Renrivo.android.slitte.utils.Preferences
import com.renrivo.javaLogger.Log
import com.renrivo.loggerInterface.LogData
import com.renrivo.loggerInterface.LogstashData

import java.io.InputStream
import java.util.Locale
import java.util.Objects

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

import kotlin.math.roundToInt

/**
 * The client must be attached to a ChaynsWebView, because onPageStarted and onPageFinished cast to
 * it. rlTappPlaceholderContainer holds the tab icon, the offline overlay and the server-error
 * overlay, and is looked up by id. When it is null, most view work here is skipped through safe
 * calls.
 */
class ChaynsWebViewClient(private val activity: Activity, _webView: ChaynsWebView, internal val rlTappPlaceholderContainer: View?) : WebViewClient() {

    /**
     * Looked up on first use inside the placeholder container, and stays null when there is no
     * container. Both the constructor and the error screens fade or hide it.
     */
    private val itvTappImage: ImageView? by lazy { rlTappPlaceholderContainer?.let { it.findViewById<View>(R.id.itvTappBackground) as ImageView } }
    private var tvServerErrorTimer: TextView? = null
    /**
     * Bound to the Looper of the constructing thread, so construction must happen on a thread that
     * has a Looper, or the !! throws. This handler runs the long-load timeout.
     */
    private val reloadHandler = Handler(Looper.myLooper()!!)
    /**
     * Set to true by onReceivedHttpError for main-frame 5xx responses, and cleared by
     * showErrorScreen when it hides the server-error container. While it is true, onPageFinished
     * does not reveal the page.
     */
    var serverError = false
    /**
     * Set by both onReceivedError overloads and by the long-load timeout. onPageStarted clears it
     * for any URL not containing "blank", so the about:blank loaded after an error keeps the error
     * state. It gates tab.isUrlLoaded, the page reveal, animateWebViewIn and the start of the
     * error animation.
     */
    var errorWhileLoading = false
        private set
    internal var errorPageJob: Job? = null
    /**
     * The ten-minute countdown built in instantiateErrorPage and started by showServerErrorScreen.
     * It is replaced each time the error views are rebuilt.
     */
    private var serverErrorCounter: CountDownTimer? = null
    var rlServerErrorContainer: RelativeLayout? = null
    /**
     * Kept so that showErrorScreen can refuse to start a second animation while one is started or
     * running.
     */
    private var errorScreenAnimationSet: AnimatorSet? = null
    private var disableErrorPage = false
    private var disableLongLoadTimeout = false
    /**
     * Reset on every page start and set only through setDomReady. onPageFinished ignores a finish
     * with no network unless this is true.
     */
    private var isDomReady = false

    /**
     * Set to true the first time instantiateErrorPage passes its guard, even if no views are
     * found. Later calls do nothing until clearErrorPage resets it. The legacy onReceivedError
     * also reads it before loading about:blank.
     */
    internal var isErrorPage = false
    internal var clErrorContent: ConstraintLayout? = null
    /**
     * The pending timeout of the current load. It is replaced on each page start and removed by a
     * successful finish or by either error callback.
     */
    private var longLoadRunnable: Runnable? = null


    /**
     * Created once and reused by the login-URL logs, the timeout log and the error-screen logs of
     * this client.
     */
    internal val logstashData: LogstashData by lazy { LogstashData() }

    /**
     * Judged by visibility alone, not alpha. It is false when the error views were never found.
     */
    val isErrorScreenVisible get() = clErrorContent?.visibility == View.VISIBLE

    /**
     * The order matters here: style the placeholder and icon, hide the WebView behind the
     * placeholder, then build the error views. Only after that can showErrorPage reveal the
     * offline overlay at once when there is no network.
     */
    init {
        val tab = rlTappPlaceholderContainer?.tag as? Tab

        var themeMode =  SettingsManager.getINSTANCE(activity).themeMode

        // When the test preference exists, it overrides the theme from settings: true gives DARK
        // and false gives LIGHT. Without it, the settings theme stands.
        if(Preferences.exists(SlitteApp.appContext, "PREF_DARK_MODE_TEST")){
            if (Preferences.getPreference(SlitteApp.appContext, "PREF_DARK_MODE_TEST", false)) {
                themeMode = MODE.DARK
            } else themeMode = MODE.LIGHT
        }

        // The default tint is the title color at 60% of its own alpha. With high text contrast it
        // is replaced by opaque white in dark mode or black otherwise.
        var tappBackgroundIconColor = getColorWithAlpha(ColorManager.getINSTANCE().title, 0.6f)
        rlTappPlaceholderContainer?.setBackgroundColor(ColorManager.getINSTANCE().tappBackground)

        if (themeMode == MODE.DARK){
            if(SlitteApp.isHighTextContrastEnabled()) tappBackgroundIconColor = COLORS.WHITE.color
        } else {
            if(SlitteApp.isHighTextContrastEnabled()) tappBackgroundIconColor = COLORS.BLACK.color
        }
        // Nothing is styled unless both a Tab is in the container's tag and the icon view exists.
        // If the tab's icon name or style is missing, the drawable is null and the image is
        // cleared.
        if (tab != null && itvTappImage != null) {
            if (tab.isHideBackgroundIcon) {
                itvTappImage!!.visibility = View.GONE
            } else {
                val iconStyle = tab.iconStyle?.let { Iconify.FAIconStyle.fromInt(it) }
                val drawable = tab.icon?.let { iconName ->
                    iconStyle?.let {
                        BitmapDrawable(activity.resources, iconAsBitmap(iconName, it)).apply {
                            DrawableCompat.setTint(this, tappBackgroundIconColor)
                        }
                    }
                }
                itvTappImage!!.setImageDrawable(drawable)
            }
        }


        // only show tapp-placeholder at start
        _webView.visibility = View.INVISIBLE
        rlTappPlaceholderContainer?.visibility = View.VISIBLE

        // enables WebView debugging if allowed
        if (SlitteApp.canWebViewDebugging()) {
            // The debugging switch is touched only when the app allows it. The preference then
            // decides, defaulting to true when it was never stored.
            WebView.setWebContentsDebuggingEnabled(Preferences.getPreference(SlitteApp.appContext, "PREF_WEBVIEW_DEBUGGING", true))
        }

        ResourceManager.Builder.build()

        // The error views take their colors from the app's dark-mode check, not from the themeMode
        // worked out above, so the two can differ while the test preference is set.
        instantiateErrorPage(SlitteApp.isDarkModeOn(activity.applicationContext), _webView)
        showErrorPage(true)
    }

    /**
     * Scales only the alpha channel and keeps RGB as it is. For example, opaque 0xFF112233 with
     * ratio 0.6 gives round(255*0.6)=153, which is 0x99112233.
     */
    private fun getColorWithAlpha(color: Int, ratio: Float): Int {
        val alpha = (Color.alpha(color) * ratio).roundToInt()
        val r = Color.red(color)
        val g = Color.green(color)
        val b = Color.blue(color)
        return Color.argb(alpha, r, g, b)
    }

    /**
     * Builds the error views once. The guard needs no existing overlay, a live SlitteActivity
     * instance and isErrorPage false. The retry button and the countdown both capture the given
     * webView, so they act on the WebView passed in on that first successful call.
     */
    private fun instantiateErrorPage(isDarkModeOn: Boolean, webView: WebView?) {
        if (clErrorContent == null && SlitteActivity.getInstance() != null && !isErrorPage) {
            isErrorPage = true

            var themeMode = MODE.LIGHT

            if (isDarkModeOn)
                themeMode = MODE.DARK


            // A null container leaves clErrorContent null, so the offline overlay is skipped in
            // all later checks.
            clErrorContent = rlTappPlaceholderContainer?.let { it.findViewById<View>(R.id.errorContent) as ConstraintLayout }

            if (clErrorContent != null) {
                val tvContent = clErrorContent!!.findViewById<TextView>(R.id.errorText)
                val button = clErrorContent!!.findViewById<Button>(R.id.errorButton)
                val icon = clErrorContent!!.findViewById<IconView>(R.id.errorIcon)

                if(isDarkModeOn){
                    // Dark mode uses getTappBackground(DARK), which is COLORS.BACKGROUND10. Light
                    // mode uses the light fragment background resource.
                    clErrorContent!!.setBackgroundColor(getTappBackground(themeMode))
                }else{
                    clErrorContent!!.setBackgroundColor(ContextCompat.getColor(activity, R.color.fragment_background_light_mode))
                }

                val defaultColor = SlitteApp.getDefaultColorSchemeColor()
                val defaultColor100 = SlitteApp.getDefaultColorSchemeColor()

                // The icon is white in dark mode, otherwise the default color-scheme color, and it
                // is drawn at 30% alpha.
                val colorIcon = if(isDarkModeOn) COLORS.WHITE.color else defaultColor
                icon.setTextColor(colorIcon)

                icon.setIcon("fa-wifi-slash")
                icon.alpha = 0.3f

                // text color
                if (themeMode == MODE.DARK) {
                    tvContent.setTextColor(COLORS.WHITE.color)
                } else {
                    tvContent.setTextColor(COLORS.BLACK.color)
                }

                // setup button
                // button needs a background
                val buttonBG = ContextCompat.getDrawable(activity.applicationContext, R.drawable.rounded_corner)
                // The ratio given to calculateColor, together with the scheme color and white,
                // differs per theme: 0.88 in dark and 0.77 in light. The result is applied as an
                // SRC_ATOP filter on the rounded-corner background.
                val overlayValue = if (themeMode == MODE.DARK) 0.88f else 0.77f

                if (buttonBG != null) {
                    buttonBG.setColorFilter(ColorManager.getINSTANCE().calculateColor(overlayValue, defaultColor100, COLORS.WHITE.color), PorterDuff.Mode.SRC_ATOP)
                    button.background = buttonBG
                }
                // Retry: with no network it only re-runs showErrorPage(true), so the overlay stays
                // up. With network it forces a reload. If the WebView holds a Tab and sits on
                // about:blank, it loads the tab's URL, because reload would only reload the blank
                // page. Any other case falls back to reload().
                button.setOnClickListener { v ->
                    if (!NetworkUtils.isNetworkAvailable()) {
                        showErrorPage(true)
                    } else {
                        if (webView != null) {
                            if (webView is ChaynsWebView) {
                                webView.setForceReloadOnNextLoad(true)
                            }
                            val webTag = webView.tag
                            val tab = webTag as? Tab
                            val reloaded = tab?.run {
                                // The error paths and the external-open paths navigate to
                                // about:blank, which is why a blank WebView needs the tab URL
                                // loaded again instead of a reload.
                                if (webView.url == "about:blank") {
                                    webView.loadUrl(url!!)
                                } else {
                                    webView.reload()
                                }
                                true
                            } ?: false
                            if (!reloaded) webView.reload()
                        }
                    }
                }
            }

            // The server-error container is looked up even when the offline overlay is missing,
            // and is null without a placeholder.
            rlServerErrorContainer = rlTappPlaceholderContainer?.let { it.findViewById<View>(R.id.rlServerErrorContainer) as RelativeLayout }

            if (rlServerErrorContainer != null) {
                val tvContent = rlServerErrorContainer!!.findViewById<TextView>(R.id.tvServerErrorText)
                tvContent.text = TextStrings.ChaynsWebView.serverErrorGeneral

                // text color
                if (themeMode == MODE.DARK) {
                    tvContent.setTextColor(COLORS.WHITE.color)
                } else {
                    tvContent.setTextColor(COLORS.BLACK.color)
                }

                tvServerErrorTimer = rlServerErrorContainer!!.findViewById(R.id.tvServerErrorTimer)
                // Cancels any earlier timer before replacing it, so two countdowns never write to
                // the same text view.
                if (serverErrorCounter != null) serverErrorCounter?.cancel()
                // Runs for 600000 ms with a tick every 1000 ms, showing ten minutes counting down
                // as mm:ss.
                serverErrorCounter = object : CountDownTimer(600000, 1000) {
                    override fun onTick(millisUntilFinished: Long) {
                        // For example, 125000 ms left gives minutes 125000/60000=2 and seconds
                        // (125000-120000)/1000=5, shown as "02:05".
                        val minutes = millisUntilFinished / 60000
                        val seconds = (millisUntilFinished - minutes * 60000) / 1000
                        tvServerErrorTimer!!.text = "${String.format("%02d", minutes.toInt())}:${String.format("%02d", seconds.toInt())}"
                    }

                    // When the countdown ends, it reloads with the same rules as the retry button:
                    // force-reload flag, the tab URL on about:blank, otherwise reload().
                    override fun onFinish() {
                        webView?.let { web ->
                            if (web is ChaynsWebView) {
                                web.setForceReloadOnNextLoad(true)
                            }
                            val webTag = web.tag
                            val tab = webTag as? Tab
                            val reloaded = tab?.let {
                                if (web.url == "about:blank") web.loadUrl(it.url!!)
                                else web.reload()
                                true
                            } ?: false
                            if(!reloaded) web.reload()
                        }
                    }
                }
            }
            // The one-argument overload runs on an IO-dispatcher coroutine, so this method returns
            // without waiting for it.
            CoroutineScope(Dispatchers.IO).launch {
                instantiateErrorPage(webView)
            }
        }
    }

    /**
     * Posts to the main thread because it changes view text. Only the server-error message is
     * refreshed, not the countdown.
     */
    fun updateLanguage(){
        CoroutineScope(Dispatchers.Main).launch {
            rlServerErrorContainer?.let { rlServer ->
                val tvContent = rlServer.findViewById<TextView>(R.id.tvServerErrorText)
                tvContent?.apply {
                    text = TextStrings.ChaynsWebView.serverErrorGeneral
                }
            }
        }
    }

    /**
     * Only the flag and reference are reset, which lets the next instantiateErrorPage rebuild
     * them. The views' visibility and the countdown stay as they are.
     */
    fun clearErrorPage() {
        isErrorPage = false
        clErrorContent = null
    }

    /**
     * PURE and LIGHT both give white. Any other mode gives 0, a fully transparent color.
     */
    private fun getTappBackground(colorMode: MODE): Int {
        return when (colorMode) {
            MODE.PURE -> COLORS.WHITE.color
            MODE.DARK -> COLORS.BACKGROUND10.color
            MODE.LIGHT -> COLORS.WHITE.color
            else -> 0
        }
    }

    /**
     * With force false, it returns early when the overlay is already visible at full alpha.
     * Otherwise it only ever shows the overlay, and only when there is no network; with a network
     * it leaves everything as it is.
     */
    private fun showErrorPage(force: Boolean) {
        // already fully visible and no forced update
        if (clErrorContent != null && clErrorContent!!.visibility == View.VISIBLE && clErrorContent!!.alpha == 1f && !force) return
        if (!NetworkUtils.isNetworkAvailable()) {
            clErrorContent?.run {
                alpha = 1f
                visibility = View.VISIBLE
            }
        }
    }


    /**
     * @param _url     Link in the String format that is called
     * @param _webView webView that called the URL
     * @return true if the url was handled outside of the WebView
     */
    override fun shouldOverrideUrlLoading(_webView: WebView, _url: String): Boolean {
        // canShowUrlInWebview is returned unchanged, so true here means the WebView does not load
        // the URL itself. Branches are matched in order by substring or prefix, so a URL
        // containing ".mp3" anywhere, even in a query, goes to the audio player.
        Log.v(TAG, "shouldOverrideUrlLoading", LogData().add("url", _url))
        var canShowUrlInWebview = false
        try {
            // Media is handed to an outside player. The WebView then stops and goes to
            // about:blank, which onPageStarted does not treat as clearing an error.
            if (_url.contains(".mp3")) {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.setDataAndType(Uri.parse(_url), "audio/*")
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                _webView.context.startActivity(intent)
                _webView.stopLoading()
                _webView.loadUrl("about:blank")
                canShowUrlInWebview = true
            } else if (_url.contains(".mp4") || _url.contains(".3gp")) {
                // On this host, login pages stay in the WebView. For other links the video path is
                // taken after the first "!". Without a "!", indexOf gives -1, so substring(0)
                // keeps the whole URL.
                if (_url.contains("facebook.com")) {
                    if (_url.contains("login.php")) {
                        return false
                    }
                    val path = _url.substring(_url.indexOf("!", 0, false) + 1)
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.setDataAndType(Uri.parse(path), "video/*")
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                    _webView.context.startActivity(intent)
                    _webView.stopLoading()
                    _webView.loadUrl("about:blank")
                    return true
                }
                val intent = Intent(Intent.ACTION_VIEW)
                intent.setDataAndType(Uri.parse(_url), "video/*")
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                _webView.context.startActivity(intent)
                _webView.stopLoading()
                _webView.loadUrl("about:blank")
                canShowUrlInWebview = true
            } else if (_url.startsWith("tel:")) {
                // ACTION_DIAL opens the dialer with the number filled in; it does not place the
                // call.
                val intent = Intent(Intent.ACTION_DIAL, Uri.parse(_url))
                _webView.context.startActivity(intent)
                canShowUrlInWebview = true
            } else if (_url.startsWith("mailto:")) {
                // Comma-separated To and Cc values become string arrays, and a missing field
                // becomes an empty array. A missing subject or body is sent as an empty string.
                val mailto = MailTo.parse(_url)
                val intent = Intent(Intent.ACTION_SEND)
                intent.type = "text/plain"
                val mailRecipients = if (mailto.to == null) arrayOf() else mailto.to.split(",").toTypedArray()
                intent.putExtra(Intent.EXTRA_EMAIL, mailRecipients)
                val mailCCs = if (mailto.cc == null) arrayOf() else mailto.cc.split(",").toTypedArray()
                intent.putExtra(Intent.EXTRA_CC, mailCCs)
                intent.putExtra(Intent.EXTRA_SUBJECT, mailto.subject ?: "")
                intent.putExtra(Intent.EXTRA_TEXT, mailto.body ?: "")
                _webView.context.startActivity(intent)
                canShowUrlInWebview = true
            } else if (_url.startsWith("chayns-")) {
                val instance = SlitteActivity.getInstance()
                if (instance != null && _url.startsWith("chayns-" + SlitteApp.getSiteID())) {
                    instance.handleOnResumeAction(Intent().apply {
                        data = _url.toUri()
                        action = Intent.ACTION_VIEW
                    }, "INTENT_ACTION_CHAYNS_PROTOCOL")
                }
                return true
            } else if (_url.startsWith("intent://")) {
                val context = _webView.context
                // parseUri throws on a malformed URI, and requireNonNull throws on a missing
                // scheme. Both land in the catch below, which shows the toast. Clearing component
                // and selector and adding BROWSABLE leaves only the action, data and categories to
                // choose the target app.
                val intent: Intent? = Intent.parseUri(_url, Intent.URI_INTENT_SCHEME)
                if (intent != null) {
                    intent.addCategory(Intent.CATEGORY_BROWSABLE)
                    intent.component = null
                    intent.selector = null
                    val packageManager = context.packageManager
                    val info: ResolveInfo? = packageManager.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY)
                    // Web targets stay inside the WebView: it loads the browser_fallback_url
                    // extra, or else the intent's data. It returns true because loadUrl already
                    // started the new navigation.
                    if (Objects.requireNonNull(intent.scheme) == "https" || intent.scheme == "http") {
                        val fallbackUrl = intent.getStringExtra("browser_fallback_url") ?: intent.dataString
                        if (fallbackUrl != null) _webView.loadUrl(fallbackUrl)
                        return true
                    }
                    // Non-web targets start directly when an activity resolves. Otherwise the
                    // fallback URL is opened with ACTION_VIEW.
                    if (info != null) {
                        context.startActivity(intent)
                    } else {
                        val fallbackUrl = intent.getStringExtra("browser_fallback_url")
                        context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(fallbackUrl)))
                    }
                    canShowUrlInWebview = true
                }
            } else if (URLUtil.isNetworkUrl(_url)) {
                canShowUrlInWebview = false
            } else {
                // Any other scheme goes to the system with ACTION_VIEW.
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(_url))
                _webView.context.startActivity(intent)
                return true
            }
        } catch (ex: Exception) {
            Log.e(TAG, "shouldOverrideUrlLoading", LogData().add("ex_message", ex.message))
            Toast.makeText(_webView.context, TextStrings.ChaynsWebView.noAppToHandle, Toast.LENGTH_LONG).show()
        }
        return canShowUrlInWebview
    }

    /**
     * Each navigation resets the load state: DOM flag, screenshot, loading flag, error flag and
     * overlays. It then shows the placeholder and arms the timeout, unless a restored tab that
     * already loaded returns early.
     */
    override fun onPageStarted(_webView: WebView?, _url: String, favicon: Bitmap?) {
        isDomReady = false
        if (SlitteActivity.getInstance() != null) {
            val instance = SlitteActivity.getInstance()
            if (instance?.isAnimating != true) {
                SlitteActivity.getInstance()!!.hideWebviewScreenshot()
            }
        }
        instantiateErrorPage(SlitteApp.isDarkModeOn(activity.applicationContext), _webView)
        Log.v(TAG, "onPageStarted", LogData().add("url", _url))
        if (_url.contains("login.chayns")) {
            Log.i(TAG, "Loading LoginDialog Url started", logstashData)
        }
        // The cast throws for any WebView that is not a ChaynsWebView.
        val view = _webView as ChaynsWebView
        view.isWebViewLoading = true
        if (!_url.contains("blank")) {
            errorWhileLoading = false
        }
        // Removes the click handler that showErrorScreen put on the placeholder, so tapping it
        // during a normal load does nothing.
        rlTappPlaceholderContainer?.setOnClickListener(null)

        val tab = view.tag as? Tab

        rlTappPlaceholderContainer?.run {
            alpha = 1f
            visibility = View.VISIBLE

        }
        SlitteApp.appContext?.resources

        clErrorContent?.visibility = View.GONE
        rlServerErrorContainer?.visibility = View.GONE

        // A restored tab that already loaded keeps its placeholder, cache state and no timeout.
        // onPageFinished then fades the page in directly.
        if (view.isRestoredState && tab != null && tab.isUrlLoaded) return
        val cacheMode = view.settings.cacheMode

        tab?.isUrlLoaded = false

        // Compared case-insensitively with originalUrl; a null originalUrl never triggers reset.
        if (view.originalUrl != null && !view.originalUrl.equals(_url, ignoreCase = true)) {
            view.reset()
        }

        // For example, ".../page?FullHeight=1" is lowercased and matches, so full height is on.
        view.setFullHeight(_url.lowercase(Locale.getDefault()).contains("fullheight=1"))

        if (activity is SlitteActivity) {
            activity.showActionBar()
        }
        // The page stays transparent until animateWebViewIn fades it to alpha 1.
        view.alpha = 0f
        // The placeholder is handled only for a Tab under LOAD_DEFAULT caching. An "About" tab,
        // matched case-insensitively, hides the placeholder; every other tab shows it over an
        // invisible WebView.
        if (rlTappPlaceholderContainer != null && tab != null && cacheMode == WebSettings.LOAD_DEFAULT) {
            if (tab.name != null && "About".equals(tab.name, ignoreCase = true)) {
                rlTappPlaceholderContainer.visibility = View.GONE
            } else {
                view.visibility = View.INVISIBLE
                rlTappPlaceholderContainer.visibility = View.VISIBLE
            }
        }
        view.chaynsWebView.hideFabButton()
        // A tab whose browser is "extern" opens the URL in an outside app and blanks the WebView.
        // In that case super.onPageStarted is not called.
        if (tab != null && !TextUtils.isEmpty(tab.browser) && "extern".equals(tab.browser, ignoreCase = true)) {
            view.context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(_url)))
            view.stopLoading()
            view.loadUrl("about:blank")
        } else super.onPageStarted(_webView, _url, favicon)
        // Each start replaces the previous timeout. After 60000 ms, if the app is in the
        // foreground, it marks the load as failed, stops it and shows the error screen. In the
        // background it does nothing and is not re-armed.
        if (!disableLongLoadTimeout) {
            if (longLoadRunnable != null) reloadHandler.removeCallbacks(longLoadRunnable!!)

                longLoadRunnable = Runnable {
                    if (SlitteApp.isAppForeground) {
                        errorWhileLoading = true
                        val web = _webView as ChaynsWebView
                        web.stopLoading()
                        if(web.tag is Tab) logstashData.add("failingUrl", (web.tag as Tab).url)
                        Log.w("WebViewClient", "longLoadRunnable showErrorScrreen", logstashData)
                        showErrorScreen(_webView)
                    }
                }
                reloadHandler.postDelayed(longLoadRunnable!!, 60000L)

        }
    }

    override fun onPageFinished(_webView: WebView, _url: String) {
        // With no network and no DOM-ready signal, this finish is ignored entirely: no flags
        // change and the timeout is not cancelled.
        if (!NetworkUtils.isNetworkAvailable() && !isDomReady) return
        Log.v(TAG, "onPageFinished", LogData().add("url", _url))
        if (_url.contains("login.chayns")) {
            Log.i(TAG, "Loading LoginDialog Url finished", logstashData)
        }
        val view = _webView as ChaynsWebView
        view.isWebViewLoading = false
        val tab = _webView.tag as? Tab
        // Restored tabs that already loaded skip the checks below and are revealed at once.
        if (view.isRestoredState && tab != null && tab.isUrlLoaded) {
            view.isRestoredState = false
            animateErrorContentOut()
            animateWebViewIn(_webView)
            return
        }
        view.isRestoredState = false
        // isUrlLoaded is set only on an error-free finish, and every error path sets it back to
        // false.
        if (tab != null && !errorWhileLoading) {
            tab.isUrlLoaded = true
        }
        val cacheMode = _webView.settings.cacheMode

        // The timeout is kept after an error so that the error state does not depend on this
        // finish.
        if (!errorWhileLoading && longLoadRunnable != null) reloadHandler.removeCallbacks(longLoadRunnable!!)


        // The reveal and the follow-up calls below run only after a clean load with a placeholder,
        // a cache mode other than LOAD_CACHE_ONLY, and no server error. Otherwise not even the
        // loaded callback fires.
        if (!errorWhileLoading && rlTappPlaceholderContainer != null && cacheMode != WebSettings.LOAD_CACHE_ONLY && !serverError) {
            // hide tapp-placeholder if not showing the About page and loading is nearly finished
            if (tab != null && (tab.name == null || !"About".equals(tab.name, ignoreCase = true))) {
                // For example, at progress 85 the page stays hidden behind the placeholder, and
                // this finish does not reveal it.
                if (view.progress > 90) {
                    animateErrorContentOut()
                    animateWebViewIn(_webView)
                }
            }

            val context = activity.applicationContext
            // super.onPageFinished, the focus request and the visibility event are sent only while
            // the network check passes.
            if (StaticMethods.hasNetworkConnection(context)) {
                super.onPageFinished(_webView, _url)
                _webView.requestFocus(View.FOCUS_DOWN)
                view.chaynsWebView.tappVisibilityChanged("onLoad", "onFocus")
            }
            if (view.isSendDocumentReady) {
                val globalInformation = GlobalInformation.getGlobalInformation(tab)
                _webView.evaluateJavascript("ChaynsDocumentReady($globalInformation)", null)
            }
            // History is cleared once per request, and the flag is reset right after.
            if (view.isClearHistory) {
                _webView.clearHistory()
                view.isClearHistory = false
            }
            // A stored callback name is run as a call, so "foo" becomes "foo()". It is removed
            // afterwards so it runs once.
            if (tab != null && SlitteApp.getTappCallbacks(tab.tappID) != null) {
                _webView.evaluateJavascript(SlitteApp.getTappCallbacks(tab.tappID) + "()", null)
                SlitteApp.removeTappCallbacks(tab.tappID)
            }

            // Only ordinary page URLs get the check, one second after the finish. Prefixes
            // javascript, window, about and chrome are skipped.
            if (tab != null && !_url.startsWith("javascript") && !_url.startsWith("window") && !
                            _url.startsWith("about") &&
                    !_url.startsWith("chrome")
            ) {
                Handler(Looper.getMainLooper()).postDelayed({
                    (_webView as ChaynsWebView).checkChaynsLoaded(tab.tappID)
                }, 1000)
            }
            view.callWebviewLoadedCallback(true)
        }
    }

    /**
     * shows the error screen for the given webView on the main thread
     *
     * @param webView
     */
    fun showLoadedError(webView: WebView) {
        // Does nothing without a placeholder. The work is posted to the main thread, so callers on
        // any thread may use it.
        if (rlTappPlaceholderContainer == null) return
        Handler(Looper.getMainLooper()).post {
            // cancel() fires onAnimationCancel from animateErrorContentOut, which sets the
            // placeholder to GONE. That is why visibility is set back to VISIBLE only after the
            // cancel.
            rlTappPlaceholderContainer!!.animate().cancel()
            rlTappPlaceholderContainer.visibility = View.VISIBLE
                if(webView.tag is Tab) logstashData.add("failingUrl", (webView.tag as Tab).url)
                Log.w("WebViewClient", "showLoadedError showErrorScreen ", logstashData)
                showErrorScreen(webView)
        }
    }

    /**
     * animate the transition of removing the error layout
     */
    fun animateErrorContentOut() {
        // Does nothing if the placeholder is already GONE. It fades from alpha 1 to 0 over 200 ms
        // and then sets it to GONE. The offline overlay is also hidden when NetworkUtils.pingCheck
        // holds false.
        if (rlTappPlaceholderContainer!!.visibility == View.GONE) return
        rlTappPlaceholderContainer.alpha = 1f
        rlTappPlaceholderContainer.animate()
            .alpha(0f)
            .setDuration(200)
            .setListener(object : Animator.AnimatorListener {
                override fun onAnimationCancel(animation: Animator) {
                    rlTappPlaceholderContainer?.visibility = View.GONE
                }

                override fun onAnimationEnd(animation: Animator) {
                    rlTappPlaceholderContainer?.visibility = View.GONE
                    if (clErrorContent != null && NetworkUtils.pingCheck.value == false)
                        clErrorContent!!.visibility = View.GONE
                }
                override fun onAnimationRepeat(animation: Animator) {}
                override fun onAnimationStart(animation: Animator) {}
            })
    }

    /**
     * animate the transition of putting the Webview into view
     *
     * @param _webView
     */
    fun animateWebViewIn(_webView: WebView?) {
        // Does nothing after a load error. It fades from the current alpha, which onPageStarted
        // set to 0, up to 1 over 1000 ms.
        if (errorWhileLoading) return
        if (_webView != null && (_webView.visibility != View.VISIBLE || _webView.alpha != 1f)) {
            _webView.visibility = View.VISIBLE
            _webView.animate()
                .alpha(1f)
                .setDuration(1000)
        }
    }

    /**
     * For login URLs, error codes -8, -6 and -2 are logged as warnings and all others as errors.
     * The timeout is cancelled before the error screen appears so it cannot fire a second time.
     * about:blank is loaded only when there is no network and isErrorPage is false.
     */
    override fun onReceivedError(_webView: WebView, errorCode: Int, description: String, failingUrl: String) {
        super.onReceivedError(_webView, errorCode, description, failingUrl)
        Log.v("WebViewClient", "onReceivedError",
                LogData().add("errorCode", errorCode)
                        .add("description", description)
                        .add("failingUrl", failingUrl))
        errorWhileLoading = true
        if (failingUrl.contains("login.chayns")) {
            if (errorCode == -8 || errorCode == -6 || errorCode == -2) {
                Log.w(TAG, "error while Loading LoginDialog Url: $errorCode, $description", logstashData)
            } else {
                Log.e(TAG, "error while Loading LoginDialog Url: $errorCode, $description", logstashData)
            }
        }
        if (longLoadRunnable != null) reloadHandler.removeCallbacks(longLoadRunnable!!)
        showErrorScreen(_webView)
        _webView.stopLoading()
        if (!NetworkUtils.isNetworkAvailable() && !isErrorPage) _webView.loadUrl("about:blank")
        (_webView.tag as? Tab)?.isUrlLoaded = false
        if (_webView is ChaynsWebView) _webView.callWebviewLoadedCallback(false)
    }

    /**
     * Handles the request-based error callback. A person ID is attached to the log only for a
     * logged-in user with a non-empty ID.
     */
    override fun onReceivedError(_webView: WebView, request: WebResourceRequest, error: WebResourceError) {
        val data = LogstashData()
        if (LoginManager.getInstance().isLoggedIn &&
                !TextUtils.isEmpty(LoginManager.getInstance().personID)) {
            data.personId = LoginManager.getInstance().personID!!
        }

        var url = request.url.scheme + "://" + request.url.authority + request.url.path
        if (!TextUtils.isEmpty(request.url.query)) {
            url += "?" + request.url.query
        }
        // Only main-frame errors are logged. Subresource errors still cancel the timeout below.
        if (request.isForMainFrame) {
            if (error.errorCode == -8 || error.errorCode == -6 || error.errorCode == -2) {
                Log.w("WebViewClient", "onReceivedError", data.add("errorCode", error.errorCode)
                        .add("description", error.description)
                        .add("failingUrl", url))
            } else {
                Log.e("WebViewClient", "onReceivedError", data.add("errorCode", error.errorCode)
                        .add("description", error.description)
                        .add("failingUrl", url))
            }
        }
        // Set for main-frame failures only, so the placeholder stays up in onPageFinished.
        if (request.isForMainFrame) errorWhileLoading = true
        // This login-URL log runs for subresource requests too, not only the main frame.
        if (url.contains("login.chayns")) {
            if (error.errorCode == -8 || error.errorCode == -6 || error.errorCode == -2) {
                Log.w(TAG, "error while Loading LoginDialog Url: " + error.errorCode + ", " + error.description, data)
            } else {
                Log.e(TAG, "error while Loading LoginDialog Url: " + error.errorCode + ", " + error.description, data)
            }
        }
        if (longLoadRunnable != null) reloadHandler.removeCallbacks(longLoadRunnable!!)

        // For the main frame, the error screen is shown unless the WebView is on about:blank. The
        // coroutine runs on the main dispatcher, so the view work happens on the UI thread.
        if (request.isForMainFrame) {
            if (_webView.url != "about:blank") {
                CoroutineScope(Dispatchers.Main).launch {
                    showErrorScreen(_webView)
                    _webView.stopLoading()
                    val tab = _webView.tag as? Tab
                    tab?.isUrlLoaded = false
                    if (_webView is ChaynsWebView) _webView.callWebviewLoadedCallback(false)
                }
            }
        }
    }
    /**
     * logs server errors (status code 500 and above) of the main frame and stops loading
     */
    override fun onReceivedHttpError(_webView: WebView, request: WebResourceRequest, errorResponse: WebResourceResponse) {

        if (errorResponse.statusCode < 500) return

        // Requests with an empty URL and subresource requests are ignored, so only main-frame
        // server errors count.
        if(request.url?.toString().isNullOrEmpty() || request.isForMainFrame == false) return

        val data = LogstashData()
        if (LoginManager.getInstance().isLoggedIn &&
                !TextUtils.isEmpty(LoginManager.getInstance().personID)) {
            data.personId = LoginManager.getInstance().personID!!
        }

        var url = request.url.scheme + "://" + request.url.authority + request.url.path
        if (!TextUtils.isEmpty(request.url.query)) {
            url += "?" + request.url.query
        }

        // The request ID read from the error response is logged only when it is non-empty.
        if (!TextUtils.isEmpty(errorResponse.getRequestId()))
            data.add("request-id", errorResponse.getRequestId())

        Log.w("HttpServerError", "onReceivedHttpError",
                data.add("statusCode", errorResponse.statusCode)
                        .add("description", errorResponse.reasonPhrase)
                        .add("failingUrl", url))

        // serverError holds back the reveal in onPageFinished. The background ping runs on an IO
        // coroutine and does not block this callback.
        serverError = true
        CoroutineScope(Dispatchers.IO).launch {
            startBackgroundPing()
        }
        _webView.stopLoading()
        (_webView.tag as? Tab)?.isUrlLoaded = false
        if (_webView is ChaynsWebView) _webView.callWebviewLoadedCallback(false)

    }

    /**
     * Returns early when the server overlay and placeholder are both fully shown. Otherwise it
     * shows them in place of the offline overlay, fades them in over 1000 ms, starts the
     * countdown, hides the page, and fades the tab icon out over 500 ms.
     */
    internal fun showServerErrorScreen(_webView: WebView) {
        if(rlServerErrorContainer?.visibility == View.VISIBLE && rlServerErrorContainer?.alpha == 1f && rlTappPlaceholderContainer?.alpha == 1f) return
        rlTappPlaceholderContainer?.visibility = View.VISIBLE
        rlServerErrorContainer?.visibility = View.VISIBLE
        clErrorContent?.visibility = View.GONE
        val anim = AlphaAnimation(0.0f, 1.0f)
        anim.duration = 1000
        if (rlServerErrorContainer != null) {
            rlServerErrorContainer?.startAnimation(anim)
            rlTappPlaceholderContainer!!.startAnimation(anim)
        }
        if(serverErrorCounter != null) serverErrorCounter!!.start()


        _webView.alpha = 0f
        if (itvTappImage != null) {
            val fadeOut = AlphaAnimation(1f, 0f)
            fadeOut.duration = 500
            fadeOut.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationStart(animation: Animation) {}
                override fun onAnimationRepeat(animation: Animation) {}
                // After the icon fade, it hides the icon and makes both containers visible again.
                override fun onAnimationEnd(animation: Animation) {
                        itvTappImage!!.visibility = View.GONE
                        rlTappPlaceholderContainer?.visibility = View.VISIBLE
                        rlServerErrorContainer!!.visibility = View.VISIBLE
                }
            })
            itvTappImage!!.startAnimation(fadeOut)
        }
    }

    /**
     * Bails out, in order: when the web token has expired, while an error animation is started or
     * running, or when the offline overlay is already visible. After that it always hides a
     * visible server overlay and clears serverError, even when disableErrorPage then stops it.
     */
    internal fun showErrorScreen(webView: WebView) {

        if( LoginManager.getInstance().isWebTokenExpired ) return
        if( errorScreenAnimationSet?.isStarted == true || errorScreenAnimationSet?.isRunning == true ) return

        if(clErrorContent?.visibility == View.VISIBLE) return


        if (rlServerErrorContainer?.run { visibility !=  View.GONE } == true ) {
            rlServerErrorContainer!!.visibility = View.GONE
            serverError = false
        }
        if (disableErrorPage) return

        // Everything below needs the placeholder. The page is scrolled to the top before the
        // overlay covers it.
        rlTappPlaceholderContainer?.run {
            webView.scrollTo(0, 0)
            setOnClickListener{
                val fadeOut = AlphaAnimation(1f, 0f)
                fadeOut.duration = 500
                fadeOut.setAnimationListener(errorScreenAnimationListener(webView))
            }

            val animationCollection = mutableListOf<Animator>()

            // A new 500 ms set fades the overlay in and the tab icon out together. Without an icon
            // view, only the overlay fade is in the set, and no ping or log follows.
            errorScreenAnimationSet = AnimatorSet()
            errorScreenAnimationSet?.duration = 500

            alpha = 1f
            clErrorContent?.run {
                visibility = View.VISIBLE
                animationCollection.add(ObjectAnimator.ofFloat(clErrorContent, "alpha", 0f, 1f))
            }

            itvTappImage?.run {
                val alpha = ObjectAnimator.ofFloat(itvTappImage, "alpha", 1f, 0f)

                val animFade = AlphaAnimation(1f, 0f)
                animFade.duration = 500

                alpha.addListener(object : Animator.AnimatorListener {
                    // Once the icon has faded, it is set to GONE and the overlay stays visible. A
                    // five-attempt ping is then launched on an IO coroutine, and the failing URL
                    // is logged.
                    override fun onAnimationEnd(animation: Animator) {
                            itvTappImage?.run {
                                visibility = View.GONE
                            }
                            clErrorContent?.visibility = View.VISIBLE
                        val failingUrl = (webView.tag as? Tab)?.url
                        Log.v("WebViewClient", "Start ping for ShowErrorScreen",
                                logstashData.add("failingUrl", failingUrl)
                                .add("pingCheck", NetworkUtils.pingCheck.value))
                        CoroutineScope(Dispatchers.IO).launch {
                            NetworkUtils.ping(5)
                        }
                        val data = LogstashData()
                        if(LoginManager.getInstance().isLoggedIn && !TextUtils.isEmpty(LoginManager.getInstance().personID)){
                            data.personId = LoginManager.getInstance().personID!!
                        }
                        Log.w("WebViewClient", "ShowErrorScreen",
                                data.add("failingUrl", failingUrl)
                                        .add("pingCheck", NetworkUtils.pingCheck.value))
                    }
                    override fun onAnimationStart(animation: Animator) {}
                    override fun onAnimationCancel(animation: Animator) {}
                    override fun onAnimationRepeat(animation: Animator) {}
                })

                animationCollection.add(alpha)
            }
            errorScreenAnimationSet?.playTogether(animationCollection)
            // The set is started only after a load error or when pingCheck holds false. Otherwise
            // the overlay is made visible without being animated.
            if(errorWhileLoading || NetworkUtils.pingCheck.value == false) {
                errorScreenAnimationSet?.start()
            }
        }
    }

    /**
     * Serves from the cache only when both the global setting and the tab's flag are on. Returning
     * null lets the WebView fetch the resource from the network.
     */
    override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? {
        val tab = view.tag as? Tab
        if (SettingsManager.getINSTANCE(activity).isResourceCaching() && tab?.isResourceCaching == true) {
            request.url.toString().run {
                return getResource(this)
            }
        }
        return null
    }

    /**
     * Looks the full URL up in ResourceManager and reads the stored file by its id under the app
     * path's resources/webview folder. If either the entry or the stream is missing, it returns
     * null. A resource without an encoding is served as UTF-8.
     */
    private fun getResource(url: String): WebResourceResponse? {
        ResourceManager.getINSTANCE().getResource(url)?.let { resource: WebviewResource ->
            FileManager.getInputStream(FileManager.getAppPath(SlitteApp.appContext) + "/resources/webview/" + resource.id)?.let { inputStream: InputStream ->
                return WebResourceResponse(resource.mimeType, resource.encoding ?: "UTF-8", inputStream)
            }
        }
        return null
    }

    /**
     * The size comes from the placeholder width and height dimensions, the color from bodyText,
     * and the padding from the canvas-padding dimension. Any exception prints its stack trace and
     * yields null.
     */
    private fun iconAsBitmap(_iconName: String, style: Iconify.FAIconStyle): Bitmap? {
        try {
            val res = activity.resources
            return FAIconManager.getInstance(activity.applicationContext).getBitmap(activity.applicationContext, _iconName, style, res.getDimensionPixelSize(R.dimen.tapp_icon_placeholder_width),
                    res.getDimensionPixelSize(R.dimen.tapp_icon_placeholder_height),
                    ColorManager.getINSTANCE().bodyText,
                    false,
                    res.getDimension(R.dimen.tapp_icon_canvas_padding).toInt())
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return null
    }

    /**
     * if disableErrorPage == true, no error page is shown
     */
    fun setDisableErrorPage(disabled: Boolean) {
        // Checked in showErrorScreen only after the server overlay has been hidden, so disabling
        // still clears that overlay.
        disableErrorPage = disabled
    }

    /**
     * if disableLongLoadTimeout == true, the long load timeout is not started on page started
     */
    fun setDisableLongLoadTimeout(disabled: Boolean) {
        // Read only when a page starts; a timeout that is already armed keeps running.
        disableLongLoadTimeout = disabled
    }

    /**
     * Lets the next onPageFinished go ahead even when the network check fails.
     */
    fun setDomReady(){
        isDomReady = true
    }

    companion object {
        /**
         * The fully qualified class name is used as the log tag.
         */
        private val TAG = ChaynsWebViewClient::class.java.name
    }
}
