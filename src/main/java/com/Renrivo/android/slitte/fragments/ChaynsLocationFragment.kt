/*
 * Hosts a ChaynsLocationWebView inside a swipe-to-refresh layout, finds the address to load for a
 * location, and shows a themed error panel when the page cannot be loaded. onCreate copies the
 * fragment arguments into fields. onCreateView builds the view once and asks for a load, which
 * waits until onViewCreated. The four-argument loadLocationUrl merges a new bundle and resolves
 * the address with a HEAD request. Unless that call is cancelled, it ends in the no-argument
 * loadLocationUrl, which posts the load to the web view and sets isUrlLoaded. isShown,
 * isUrlLoaded, isCreated and the login token state together decide when checkReloadOnRenewToken
 * runs. The lifecycle callbacks pause, resume and destroy the web view and register it with the
 * EventBus.
 */
package com.Renrivo.android.slitte.fragments

import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.view.animation.DecelerateInterpolator
import android.widget.Button
import android.widget.IconView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.graphics.toColorInt
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.Renrivo.android.c2dm.C2DMMessageManager
import com.Renrivo.android.chayns.api.network.ServerURL
import com.Renrivo.android.chayns.calls.action.general.DesignSettingsChanged
import com.Renrivo.android.colors.ColorManager
import com.Renrivo.android.colors.ColorManager.COLORS.BACKGROUND10
import com.Renrivo.android.colors.ColorManager.COLORS.BLACK
import com.Renrivo.android.colors.ColorManager.COLORS.WHITE
import com.Renrivo.android.colors.ColorManager.MODE
import com.Renrivo.android.helpers.NetworkUtils
import com.Renrivo.android.helpers.SlitteURLHelper
import com.Renrivo.android.slitte.R
import com.Renrivo.android.slitte.SlitteActivity
import com.Renrivo.android.slitte.SlitteApp
import com.Renrivo.android.slitte.manager.LoginManager
import com.Renrivo.android.slitte.manager.PermissionManager
import com.Renrivo.android.slitte.util.TextStrings
import com.Renrivo.android.slitte.utils.Preferences
import com.Renrivo.android.slitte.utils.events.EventBus
import com.Renrivo.android.slitte.web.ChaynsLocationWebView
import com.Renrivo.android.slitte.web.ChaynsWebViewCallback
import com.renrivo.android.tobittextlib.TobitTextLib
import com.renrivo.javaLogger.Log

import java.io.IOException
import java.net.HttpURLConnection
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import okhttp3.CacheControl
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody

class ChaynsLocationFragment : Fragment() {
    var tappIdUrl: String? = null
    private var forceSelectLocation: Boolean = false
    var siteId : String ?= null
    var customDomain: String? = null
        /**
         * The setter is renamed for the JVM because the explicit setCustomDomain function below
         * has the same JVM signature as the generated property setter, so the two would otherwise
         * clash.
         */
        @JvmName("customDomainValue") set

    fun setCustomDomain(customDomain: String?) {
        this.customDomain = customDomain
    }
    private var withAnim = false
    private var noPushNotification = false
    private var login = false
    /**
     * Raw colour-mode text from the arguments or a bundle. The colorMode getter parses it only
     * when colorMode has no cached value.
     */
    private var _colorMode: String? = null
    /**
     * Starts at -1 so that the first reloadColormode call passes its "not 0" gate.
     */
    private var currentColorMode: Int = -1
    var chaynsSiteMainColor: String? = null
    var isShown: Boolean = false
        set(value) {
            // The token check runs before the new value is stored, and only when the fragment
            // becomes shown after a page was already loaded. Setting it to false never triggers
            // anything.
            if (value && isUrlLoaded) {
                checkReloadOnRenewToken()
            }
            field = value
        }
    var isUrlResolved: Boolean = false
    /**
     * Extra parameters handed to checkAndCorrectUrl. They are assigned only when a bundle is
     * passed to the four-argument loadLocationUrl and stay "" otherwise.
     */
    private var additionalParams: String = ""

    var isStickyLocation = false
        private set

    var webView: ChaynsLocationWebView? = null
        private set

    var vChaynsSite: View? = null
        private set

    var centerIcon: ImageView? = null
        private set

    var fragmentBottomBorder: View? = null
        private set

    /**
     * Becomes true only inside the Runnable that loadLocationUrl posts to the web view, so it
     * stays false until the load really starts.
     */
    private var isUrlLoaded = false
    /**
     * Set from INTENT_ASYNC_LOAD_URL. When true, onCreateView does not request a load, and a
     * caller must start it later.
     */
    private var preventLoadURLOnCreate = false
    /**
     * Records a load request that arrived before onViewCreated. onViewCreated replays it.
     */
    private var shouldLoadLocationURLAfterCreate = false

    var swipeRefreshLayout: SwipeRefreshLayout? = null
        private set

    var locationUrl: String? = null

    /**
     * The HEAD call that is currently in flight. It is kept so that onDestroy can cancel it and
     * its callbacks return early.
     */
    private var resolveLocationRequest: Call? = null

    var isWebviewPaused: Boolean = false
        private set

    /**
     * True from onCreate until the first onResume. This way the first resume skips
     * checkReloadOnRenewToken, which only later resumes need.
     */
    var isCreated: Boolean = false

    var fragmentTappId = 0
        private set

    var fragmentQrCode: String? = null

    private var isViewCreated: Boolean = false

    /**
     * Found and styled lazily on first read. If there is no context or no root view yet, the field
     * stays null and the next read tries again. onConfigurationChanged resets it to null so that
     * the next read applies the current colours again.
     */
    private var clErrorContent: ConstraintLayout? = null
        get() {
            if (field == null) {
                // The application context is preferred. The fragment's own context is used only
                // when the application context is unavailable.
                val context: Context? = when {
                    SlitteApp.getAppContext() != null -> {
                        SlitteApp.getAppContext()
                    }

                    getContext() != null -> {
                        getContext()
                    }

                    else -> {
                        null
                    }
                }
                context ?: return field
                field = vChaynsSite?.findViewById(R.id.errorContent)

                val textError: TextView? = field?.findViewById(R.id.errorText)
                val errorButton: Button? = field?.findViewById(R.id.errorButton)
                val errorIcon: IconView? = field?.findViewById(R.id.errorIcon)

                // toColorInt throws on text it cannot parse, such as a missing "#" or bad hex
                // digits. In that case the default scheme colour is used instead of failing the
                // getter.
                val mainColor: Int = try {
                    chaynsSiteMainColor?.toColorInt() ?: SlitteApp.getDefaultColorSchemeColor()
                } catch (e: Exception) {
                    SlitteApp.getDefaultColorSchemeColor()
                }

                val tappBackgroundColor = getTappBackground(colorMode ?: MODE.LIGHT, chaynsSiteMainColor)
                field?.setBackgroundColor(tappBackgroundColor)
                errorIcon?.alpha = 0.3f

                if (colorMode == MODE.DARK) {
                    textError?.setTextColor(WHITE.color)
                    errorIcon?.setTextColor(WHITE.color)
                } else {
                    textError?.setTextColor(BLACK.color)
                    errorIcon?.setTextColor(BLACK.color)
                }

                // getDrawable may return null, and the when only handles an actual Drawable. The
                // button tint passes 0.88 in dark mode and 0.77 otherwise, together with the main
                // colour and white, to calculateColor.
                when (val background = ContextCompat.getDrawable(context, R.drawable.rounded_corner)) {
                    is Drawable -> {
                        val alpaha = if (colorMode == MODE.DARK) 0.88f else 0.77f
                        background.setColorFilter(
                            ColorManager.getINSTANCE().calculateColor(alpaha, mainColor, WHITE.color),
                            PorterDuff.Mode.SRC_ATOP
                        )

                        errorButton?.background = background
                    }
                }

                // Retry. When offline, the panel is shown again with force so that its fade-in
                // replays. Otherwise the panel fades out and the page is retried: a resolved page
                // is simply reloaded, while an unresolved one is blanked and, after 1000 ms,
                // resolved again from locationUrl.
                errorButton?.setOnClickListener {
                    if (!NetworkUtils.isNetworkAvailable()) {
                        showErrorPage(true)
                        return@setOnClickListener
                    }
                    val animation = AnimationUtils.loadAnimation(context, R.anim.fade_out)
                    animation.interpolator = DecelerateInterpolator()
                    textError?.startAnimation(animation)
                    errorButton.startAnimation(animation)
                    errorIcon?.startAnimation(animation)

                    webView?.let {
                        if (isUrlResolved) {
                            it.reload()
                        } else {
                            it.loadUrl("about:blank")
                            Handler(Looper.getMainLooper()).postDelayed({
                                loadLocationUrl(locationUrl!!, additionalParams, null)
                            }, 1000)
                        }
                    }
                }
            }

            return field
        }

    /**
     * Built on first use. The short connect (500 ms) and read (1 s) timeouts make a slow resolve
     * fail fast into onFailure, which then loads the unresolved address.
     */
    private val resolveLocationClient: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(500, TimeUnit.MILLISECONDS)
            .readTimeout(1, TimeUnit.SECONDS)
            .addInterceptor { chain ->
                try {
                    val response = chain.proceed(chain.request())

                    response
                        .newBuilder()
                        .body(response.toString().toResponseBody(response.body?.contentType()))
                        .build()
                } catch (e: IOException) {
                    e.printStackTrace()
                }

                return@addInterceptor chain.proceed(chain.request())
            }
            .build()
    }

    var colorMode: MODE? = null
        get() {
            field?.let {
                return it
            }

            val colorMode = _colorMode ?: return MODE.LIGHT

            val mode = when (colorMode) {
                "1" -> {
                    MODE.DARK
                }

                "2" -> {
                    MODE.PURE
                }

                else -> {
                    MODE.LIGHT
                }
            }

            field = mode

            return mode
        }

    val chaynsLoginHeader: Map<String, String>
        get() {
            val chaynsLoginHeader: MutableMap<String, String> =
                HashMap()
            val accessTokem = LoginManager.getInstance().currentToken
            if (accessTokem != null) {
                chaynsLoginHeader["Authorization"] = "Bearer " + accessTokem
            }
            chaynsLoginHeader["X-mychanys"] = "7214"
            chaynsLoginHeader["chayns-login"] = if (login) "1" else "0"
            chaynsLoginHeader["Accept-Language"] = TobitTextLib.getAppLang()
            chaynsLoginHeader["incognito-mode"] = LoginManager.getInstance()
                .incognitoMode
            return chaynsLoginHeader
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Cleared by the first onResume. See isCreated.
        isCreated = true

        arguments?.apply {
            // The default is true. Without an enter animation, the fragment counts as shown
            // immediately. isUrlLoaded is still false here, so the isShown setter does not run the
            // token check.
            withAnim = getBoolean("BUNDLE_SHOW_ANIMATION_IN", true)
            if (!withAnim) {
                isShown = true
            }

            // Arguments are applied only when no locationUrl was assigned before onCreate. A URL
            // set earlier through the public property therefore also keeps the other fields at
            // their current values.
            if (null == locationUrl) {
                locationUrl =
                    SlitteURLHelper.checkAndCorrectUrl(getString("INTENT_EXTRA_URL_EXTERN"))
                _colorMode = getString("INTENT_COLOR_MODE")
                chaynsSiteMainColor = getString("INTENT_MAIN_COLOR")
                noPushNotification = getBoolean("INTENT_NOPUSHNOTIFICATION")
                login = getBoolean("INTENT_LOGIN")
                forceSelectLocation = getBoolean("BUNDLE_FORCE_SELECT_LOCATION")
                siteId = getString("INTENT_SITEID")
                isStickyLocation = getBoolean("BUNDLE_STICKY_LOCATION", false)
                fragmentTappId = getInt("INTENT_FRAGMENT_TAPPID")
                // Keeps a domain set earlier through setCustomDomain when the argument is absent.
                customDomain = getString("BUNDLE_CUSTOM_DOMAIN", customDomain)
                // Defaults to "" so that customDomainUrl never appends the text "null". For
                // example, customDomain "x" and tappIdUrl "/y" give "x/y".
                tappIdUrl = getString("TAPP_ID_URL", "")
                fragmentQrCode = getString("SITE_TAPP_QRCODE", null)
                // A custom domain replaces the address from INTENT_EXTRA_URL_EXTERN.
                if (this@ChaynsLocationFragment.customDomain?.isNotEmpty() == true) {
                    locationUrl = SlitteURLHelper.checkAndCorrectUrl(
                        customDomainUrl,
                        additionalParams
                    )
                }
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The root view and web view are created only once and returned again on later calls. A
        // view re-created from the back stack therefore keeps the loaded page.
        if (vChaynsSite == null) {
            vChaynsSite = inflater.inflate(R.layout.dialog_layout, container, false)
            val btnReload = vChaynsSite?.findViewById<Button>(R.id.errorButton)

            btnReload?.text = TextStrings.General.reload

            val textError = vChaynsSite?.findViewById<TextView>(R.id.errorText)
            textError?.text = TextStrings.ChaynsWebView.siteNotLoaded

            swipeRefreshLayout = vChaynsSite?.findViewById(R.id.swipeContainer)

            swipeRefreshLayout?.fitsSystemWindows = true
            swipeRefreshLayout?.setOnRefreshListener {
                webView?.reload()
            }
            try {
                // requireContext throws IllegalStateException when the fragment is not attached.
                // The exception is only logged here.
                webView = ChaynsLocationWebView(requireContext())
            } catch (e: IllegalStateException) {
                Log.w(TAG, e, "ChaynsLocationFragment Context is null!")
            }

            val layoutParams: ViewGroup.LayoutParams =
                LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            // The web view is added only if it has no parent, so it is never added to a second
            // parent.
            if (webView!!.parent == null) {
                swipeRefreshLayout?.addView(webView, layoutParams)
            }

            setBackgroundColor(SlitteApp.isDarkModeOn(activity))
            centerIcon = vChaynsSite?.findViewById(R.id.centerIcon)

            SlitteActivity.getInstance()?.setChaynsWebviewSettings()

            // isViewCreated is still false on the first pass, so this call only stores login on
            // the web view and sets shouldLoadLocationURLAfterCreate. The real load starts in
            // onViewCreated.
            if (!preventLoadURLOnCreate) {
                loadLocationUrl()
            }

            // The activity's error header is shown when there is no network.
            SlitteActivity.getInstance()?.showHideErrorHeader(!NetworkUtils.isNetworkAvailable())

            fragmentBottomBorder = vChaynsSite?.findViewById(R.id.fragmentBottomBorder)
        }

        return vChaynsSite
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // This must be set before the deferred load below, or loadLocationUrl would only defer
        // again.
        isViewCreated = true

        if (shouldLoadLocationURLAfterCreate) {
            loadLocationUrl()
        }

        // The hot-cards bar follows the web view's showHotCards flag and is hidden when there is
        // no web view.
        val visibility = if (webView != null && webView!!.showHotCards) View.VISIBLE else View.GONE

        SlitteActivity.getInstance()?.let { slitteActivity ->
            slitteActivity.alHotCards?.changeVisibility(visibility)

            // Without an enter animation, the in-animation-end step is reported here because no
            // animation listener will report it.
            if (!withAnim) {
                slitteActivity.onLocationAnimationInEnd()

                slitteActivity.updateFragmentBottomMargin()
            }
        }
    }

    override fun onResume() {
        super.onResume()

        setBackgroundColor(SlitteApp.isDarkModeOn(activity))

        try {
            // isVisible is false for a hidden fragment. A hidden fragment therefore keeps its web
            // view paused and unregistered and keeps isWebviewPaused unchanged.
            if (this.isVisible) {
                webView?.let {
                    it.resumeTimers()
                    it.onResume()
                    EventBus.getInstance().register(it)
                }
                isWebviewPaused = false
            }
        } catch (e: Exception) {
            Log.v(TAG, e)
        }

        // Later resumes, for example returning from the background, check whether the login token
        // changed and reload if needed.
        if (!isCreated) {
            checkReloadOnRenewToken()
        } else {
            isCreated = false
        }
    }

    override fun onPause() {
        super.onPause()

        // The QR scanner stays open while a photo permission request is pending, because the
        // permission dialog also pauses the fragment.
        if (!PermissionManager.isPhotoPermissionRequestOpen()) {
            SlitteActivity.getInstance()?.hideSlidingQRScanner()
        }

        webView?.let {
            try {
                // The paused flag is set before the calls that may throw, so it stays true even if
                // pausing fails.
                isWebviewPaused = true
                it.onPause()
                EventBus.getInstance().unregister(it)
            } catch (e: Exception) {
                Log.v(TAG, e)
            }
        }
    }

    override fun onDestroy() {
        // Cancelling makes both request callbacks return early, so no load is posted to the web
        // view that is destroyed below.
        resolveLocationRequest?.let {
            if (!it.isCanceled()) {
                it.cancel()
            }
        }

        // The page is blanked and stopped and pending handler messages are dropped. The web view
        // is removed from its parent before destroy is called.
        webView?.loadUrl("about:blank")
        webView?.stopLoading()
        webView?.handler?.removeCallbacksAndMessages(null)
        webView?.onPause()
        webView?.destroyDrawingCache()
        webView?.removeAllViews()
        (webView?.parent as? ViewGroup)?.removeView(webView)
        webView?.webChromeClient = null
        webView?.tag = null
        webView?.clearHistory()
        webView?.destroy()
        // Using false never triggers the token check in the isShown setter.
        isShown = false
        fragmentQrCode = null
        super.onDestroy()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)

        // When the fragment is shown again by a show/hide transaction, its background and the
        // hot-cards visibility are refreshed.
        if (!hidden) {
            setBackgroundColor(SlitteApp.isDarkModeOn(activity))

            val visibility = if (webView != null && webView!!.showHotCards) View.VISIBLE else View.GONE

            SlitteActivity.getInstance()?.alHotCards?.changeVisibility(visibility)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)

        when (newConfig.uiMode and Configuration.UI_MODE_NIGHT_MASK) {
            Configuration.UI_MODE_NIGHT_NO -> {
                // In light system mode, the mode is taken from the activity's currently open
                // location fragment, which may not be this one. For DARK, the method returns
                // early, so clErrorContent is not reset and keeps its earlier styling.
                val navigationManager = SlitteActivity.getInstance()?.navigationManager

                val colorMode =
                    navigationManager?.openChaynsLocationFragment?.colorMode

                if (colorMode == MODE.DARK) {
                    setBackgroundColor(true)
                    return
                } else {
                    setBackgroundColor(false)
                }
            }
            Configuration.UI_MODE_NIGHT_YES -> {
                // In dark system mode, the dark background is used only while the system colour
                // mode preference is on, which is the default.
                val enableSystemModeActive = Preferences.getPreference(
                    SlitteApp.getAppContext(),
                    "PREF_ENABLE_SYSTEMCOLORMODE",
                    true
                )

                setBackgroundColor(enableSystemModeActive)
            }
        }

        // Forces the error panel to be looked up and styled again on its next read.
        clErrorContent = null
    }

    override fun onCreateAnimation(transit: Int, enter: Boolean, nextAnim: Int): Animation? {
        // An animation id of 0 means no animation, so no listener runs and onViewCreated reports
        // the end instead.
        if (nextAnim == 0) {
            return null
        }

        val animation: Animation = AnimationUtils.loadAnimation(activity, nextAnim)
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {
                // isShown is toggled at every animation start. The enter animation turns false
                // into true and reports in-start, and the exit animation turns it back and reports
                // out-start. Turning it true may run the token check through the setter.
                isShown = !isShown

                val activity = activity
                // The callbacks reach only a SlitteActivity. With a null activity, the safe calls
                // do nothing.
                if ((activity == null || activity is SlitteActivity)) {
                    if (isShown) {
                        //change in
                        (activity as SlitteActivity?)?.onLocationAnimationInStart()
                    } else {
                        //change out OR out
                        (activity as SlitteActivity?)?.onLocationAnimationOutStart()
                    }
                }
            }

            override fun onAnimationEnd(animation: Animation?) {
                val activity = activity
                if ((activity == null || activity is SlitteActivity)) {
                    // In-end is reported only when the fragment is shown and both the web view and
                    // the root view are visible. Every other case reports out-end.
                    if (isShown && webView?.visibility == View.VISIBLE && vChaynsSite?.visibility == View.VISIBLE) {
                        (activity as SlitteActivity?)?.onLocationAnimationInEnd()
                    } else {
                        (activity as SlitteActivity?)?.onLocationAnimationOutEnd()
                    }
                }
            }

            override fun onAnimationRepeat(animation: Animation?) {}
        })

        return animation
    }

    override fun onDetach() {
        super.onDetach()
        isShown = false
        // Passes this fragment's siteId to getAndRemoveGroupedNotifications when the fragment
        // detaches.
        siteId?.let {
            C2DMMessageManager.instance.getAndRemoveGroupedNotifications(it)
        }
    }

    private val customDomainUrl: String
        get() = customDomain + tappIdUrl

    fun checkReloadOnRenewToken() {
        // runOnUiThread runs immediately on the main thread and posts otherwise. Nothing happens
        // when the activity is null.
        if (!NetworkUtils.isNetworkAvailable()) {
            activity?.runOnUiThread {
                showErrorPage()
            }

            return
        }

        // If nothing is loaded yet and the web token is still valid, a true result from
        // checkAccessTokenChange ends the method and a false result loads the page. If a page is
        // loaded or the token has expired, only checkAccessTokenChange runs and its result is
        // ignored.
        if (!isUrlLoaded && !LoginManager.getInstance().isWebTokenExpired) {
            if (webView?.chaynsWebView?.checkAccessTokenChange() == true) {
                return
            }
            loadLocationUrl()
        } else {
            webView?.chaynsWebView?.checkAccessTokenChange()
        }
    }

    fun loadLocationUrl(
        url: String,
        additionParam: String?,
        bundle: Bundle?,
        resolvedLocationCallback: ((String?, Int?) -> Unit)? = null
    ) {
        // An empty url skips everything, including merging the bundle.
        if (TextUtils.isEmpty(url)) {
            return
        }

        bundle?.apply {
            // Each key falls back to the current value, so keys that are absent keep the present
            // state. tappIdUrl and fragmentQrCode are the exceptions: they are reset to "" and
            // null unless the bundle provides them.
            additionalParams = additionParam ?: ""
            locationUrl = SlitteURLHelper.checkAndCorrectUrl(
                getString(
                    "INTENT_EXTRA_URL_EXTERN",
                    this@ChaynsLocationFragment.locationUrl
                ), additionalParams
            )
            _colorMode = getString("INTENT_COLOR_MODE", _colorMode)
            chaynsSiteMainColor = getString("INTENT_MAIN_COLOR", chaynsSiteMainColor)
            withAnim = getBoolean("BUNDLE_SHOW_ANIMATION_IN", withAnim)
            noPushNotification = getBoolean("INTENT_NOPUSHNOTIFICATION", noPushNotification)
            login = getBoolean("INTENT_LOGIN", login)
            forceSelectLocation = getBoolean(
                "BUNDLE_FORCE_SELECT_LOCATION",
                forceSelectLocation
            )
            // When the bundle switches to another site, the grouped notifications of the old site
            // are cleared first.
            siteId?.let {
                if (it != this.getString("INTENT_SITEID", it)) {
                    C2DMMessageManager.instance.getAndRemoveGroupedNotifications(it)
                }
            }
            siteId = this.getString("INTENT_SITEID", siteId)
            isStickyLocation = getBoolean("BUNDLE_STICKY_LOCATION", isStickyLocation)
            fragmentTappId = getInt("INTENT_FRAGMENT_TAPPID", fragmentTappId)
            preventLoadURLOnCreate = getBoolean("INTENT_ASYNC_LOAD_URL", preventLoadURLOnCreate)
            customDomain = getString("BUNDLE_CUSTOM_DOMAIN", customDomain)
            tappIdUrl = getString("TAPP_ID_URL", "")
            fragmentQrCode = getString("SITE_TAPP_QRCODE")
        }

        // A custom domain always overrides the address taken from the bundle.
        if (!TextUtils.isEmpty(customDomain)) {
            locationUrl =
                SlitteURLHelper.checkAndCorrectUrl(customDomainUrl, additionParam)
        }

        // This flag skips the network request: the address is treated as already resolved and
        // loaded directly.
        if (bundle != null && bundle.getBoolean("INTENT_EXTRA_PREVENT_LOCATION_URL_RESOLVED", false)) {
            locationUrl = if (customDomain.isNullOrBlank()) {
                SlitteURLHelper.checkAndCorrectUrl(locationUrl, additionParam)
            } else {
                SlitteURLHelper.checkAndCorrectUrl(customDomainUrl, additionalParams)
            }

            isUrlResolved = true

            loadLocationUrl()

            return
        }

        // Asks the server for the location with a HEAD request. A cached response up to ten days
        // old is acceptable.
        val resolveUrlRequest: Request = Request.Builder()
            .url(ServerURL.rest(url))
            .cacheControl(CacheControl.Builder().maxAge(10, TimeUnit.DAYS).build())
            .head()
            .build()

        // Cleared before the call so that the error panel's retry resolves again instead of just
        // reloading, until onResponse sets it.
        isUrlResolved = false

        resolveLocationRequest = resolveLocationClient.newCall(resolveUrlRequest)
        resolveLocationRequest?.enqueue(object : Callback {
            // OkHttp runs these callbacks on a background thread. The no-argument loadLocationUrl
            // posts to the web view, so the actual load still happens on its thread.
            override fun onFailure(call: Call, e: IOException) {
                isUrlResolved = false

                if (call.isCanceled()) {
                    Log.v(TAG, "openLocationRequest was canceled")
                    return
                }
                Log.w(TAG, e, "openLocationRequest failed")
                // On failure, the unresolved url or the custom-domain address is loaded.
                locationUrl = if (customDomain.isNullOrBlank()) {
                    SlitteURLHelper.checkAndCorrectUrl(url, additionParam)
                } else {
                    SlitteURLHelper.checkAndCorrectUrl(customDomainUrl, additionalParams)
                }
                loadLocationUrl()
            }

            override fun onResponse(call: Call, response: Response) {
                if (call.isCanceled()) {
                    Log.v(TAG, "openLocationRequest was canceled")
                    return
                }
                isUrlResolved = true

                // The color header is stored with a leading "#". A color-mode header that is not
                // numeric is ignored. For example, "color-mode: 1" sets colorMode to DARK, 2 sets
                // PURE and any other number sets LIGHT.
                val header = response.header("color")
                var colorMode: Int? = null
                try {
                    colorMode = response.header("color-mode")?.toInt()
                } catch (e: NumberFormatException) {
                    //Do nothing
                }
                if (header != null) {
                    chaynsSiteMainColor = "#$header"
                }

                colorMode?.let {
                    this@ChaynsLocationFragment.colorMode = when (it) {
                        1 -> MODE.DARK
                        2 -> MODE.PURE
                        else -> MODE.LIGHT
                    }
                }

                // The callback receives the raw header without "#", and the parsed mode or null.
                resolvedLocationCallback?.invoke(header, colorMode)

                // Any status other than 200 falls back to the original url, even when a custom
                // domain is set. On 200, the URL of the final request is used, so redirects
                // followed by OkHttp decide the loaded address.
                if (response.code != HttpURLConnection.HTTP_OK) {
                    locationUrl = SlitteURLHelper.checkAndCorrectUrl(url, additionParam)
                } else {
                    locationUrl = if (customDomain.isNullOrBlank()) {
                        SlitteURLHelper.checkAndCorrectUrl(
                            response.request.url.toString(),
                            additionParam
                        )
                    } else {
                        SlitteURLHelper.checkAndCorrectUrl(customDomainUrl, additionalParams)
                    }
                }

                loadLocationUrl()
            }
        })
    }

    fun updateLanguage() {
        // Runs on the main dispatcher, so the view updates happen on the UI thread.
        CoroutineScope(Dispatchers.Main).launch {
            val btnReload = vChaynsSite?.findViewById<Button>(R.id.errorButton)
            btnReload?.text = TextStrings.General.reload

            val textError = vChaynsSite?.findViewById<TextView>(R.id.errorText)
            textError?.text = TextStrings.ChaynsWebView.siteNotLoaded

            // The page is loaded again, and chaynsLoginHeader is rebuilt so that it sends the new
            // Accept-Language.
            loadLocationUrl()

            if (!NetworkUtils.isNetworkAvailable()) {
                showErrorPage(true)
            }
        }
    }

    fun loadLocationUrl() {
        if (TextUtils.isEmpty(locationUrl)) {
            return
        }

        // login is handed to the web view even when the load itself is deferred.
        webView?.login = login

        if (!isViewCreated) {
            shouldLoadLocationURLAfterCreate = true

            return
        }

        if (!isUrlLoaded) {
            val activity = SlitteActivity.getInstance()

            // On the first load, if the activity reports that the smart client token had expired,
            // the web view is told so and location selection is not forced.
            if (activity?.wasSmartClientTokenExpired == true) {
                webView?.post {
                    webView?.initUrl = locationUrl
                    webView?.wasTokenExpired = true
                    webView?.loadUrl(
                        locationUrl ?: "",
                        chaynsLoginHeader,
                        siteId,
                        false
                    )

                    isUrlLoaded = true
                }

                return
            }
        }

        // Posting queues the load on the web view, even while it is not yet attached. isUrlLoaded
        // stays false if webView is null.
        webView?.post {
            webView?.loadUrl(
                locationUrl ?: "",
                chaynsLoginHeader,
                siteId,
                forceSelectLocation
            )
            isUrlLoaded = true
        }
    }

    fun reloadColormode() {
        // The method does nothing while the fragment is not added.
        if (!isAdded) {
            return
        }

        // The method skips an unloaded fragment that belongs to the smart client tapp while the
        // web token is expired, because that page has not been loaded yet.
        if (!isUrlLoaded && SlitteActivity.getInstance()
                ?.smartClientTappId == fragmentTappId && LoginManager.getInstance()
                .isWebTokenExpired
        ) {
            return
        }

        // Work is done only while currentColorMode is not 0, and the block below sets it to 0.
        if (currentColorMode != 0) {
            if (webView != null) {
                // If the page registered a design-change callback, that callback is notified.
                // Otherwise the current URL is reloaded on the main thread with the extra
                // parameters and login headers.
                if (webView!!.chaynsWebView.hasCallback(ChaynsWebViewCallback.DESIGN_SETTING_CHANGE)) {
                    try {
                        val response = DesignSettingsChanged.DesignSettingsResponse(0)
                        val callback =
                            webView!!.chaynsWebView.getCallback(ChaynsWebViewCallback.DESIGN_SETTING_CHANGE)
                        callback.callback(response)
                    } catch (e: Exception) {
                        Log.e(TAG, e, "Update color exception")
                    }
                } else {
                    Handler(Looper.getMainLooper()).post {
                        if (webView == null) {
                            return@post
                        }

                        val url = webView!!.url

                        if (url != null) {
                            webView!!.loadUrl(webView!!.getUrlWithAdditionalParams(url),
                                chaynsLoginHeader)
                        }
                    }
                }

                currentColorMode = 0

                // The dark border colour is chosen only when currentColorMode equals the ordinal
                // of MODE.DARK, and the light one otherwise.
                val borderColor: Int = if (currentColorMode == MODE.DARK.ordinal) {
                    ContextCompat.getColor(
                        SlitteApp.getAppContext()!!,
                        R.color.custom_bootom_nav_bar_border_dark_mode
                    )
                } else {
                    ContextCompat.getColor(
                        SlitteApp.getAppContext()!!,
                        R.color.custom_bootom_nav_bar_border_light_mode
                    )
                }
                fragmentBottomBorder?.setBackgroundColor(borderColor)
            }
        }
    }

    fun showErrorPage(force: Boolean = false) {
        //already showing
        if (clErrorContent?.visibility == View.VISIBLE && clErrorContent?.alpha == 1f && !force) {
            return
        }

        val textError: TextView? = clErrorContent?.findViewById(R.id.errorText)
        val errorButton: Button? = clErrorContent?.findViewById(R.id.errorButton)
        val errorIcon: IconView? = clErrorContent?.findViewById(R.id.errorIcon)

        val animation = AnimationUtils.loadAnimation(SlitteApp.getAppContext(), R.anim.fade_in)
        animation.interpolator = DecelerateInterpolator()
        textError?.startAnimation(animation)
        errorButton?.startAnimation(animation)
        errorIcon?.startAnimation(animation)
        // Setting the alpha to 1 is what makes the "already showing" check above pass the next
        // time.
        clErrorContent?.alpha = 1f
        clErrorContent?.visibility = View.VISIBLE
    }

    fun hideErrorPage() {
        // The alpha is set to 0 right away so that the "already showing" check in showErrorPage
        // fails during the fade-out and a new show is not skipped. The panel becomes GONE only
        // when the animation ends.
        clErrorContent?.alpha = 0f
        val animation = AnimationUtils.loadAnimation(SlitteApp.getAppContext(), R.anim.fade_out)
        animation.interpolator = DecelerateInterpolator()
        animation.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                clErrorContent?.visibility = View.GONE
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })
        clErrorContent?.startAnimation(animation)
    }

    private fun getTappBackground(colorMode: MODE?, mainColor: String?): Int {
        // Without a main colour, the background is plain white.
        mainColor ?: return Color.WHITE

        val color: Int
        val alpha: Float

        // DARK mixes with BACKGROUND10 at 0.1, PURE with white at 0, and every other mode with
        // white at 0.07. For example, PURE with "#FF0000" calls calculateColor(0f, red, white).
        when (colorMode) {
            MODE.DARK -> {
                color = BACKGROUND10.color
                alpha = 0.1f
            }

            MODE.PURE -> {
                color = WHITE.color
                alpha = 0f
            }

            else -> {
                color = WHITE.color
                alpha = 0.07f
            }
        }

        // A main colour that cannot be parsed is replaced by white, with the same base colour and
        // alpha.
        return try {
            ColorManager.getINSTANCE().calculateColor(alpha, mainColor.toColorInt(), color)
        } catch (e: Exception) {
            e.printStackTrace()
            ColorManager.getINSTANCE().calculateColor(alpha, Color.WHITE, color)
        }
    }

    private fun setBackgroundColor(isDarkMode: Boolean) {
    }

    companion object {
        /**
         * The full class name, used as the log tag.
         */
        private val TAG = ChaynsLocationFragment::class.java.name
    }
}
