/*
 * Hosts one tab's page in a retained fragment that wraps a web view in a pull-to-refresh
 * container. onCreate reads the tab and option flags from the arguments, onCreateView inflates the
 * layout once, and initView builds a ChaynsSwipeToRefreshWebView into the placeholder container.
 * Loading goes through checkReloadOnRenewToken, which checks the login token and only then lets
 * initLoadUrl load the URL with extra request headers. onResume and onPause resume or pause the
 * web view and move its EventBus registration. onVisible reconciles the tab with the page
 * manager's copy, and scroll callbacks feed lastScrollY into the host activity's header handling.
 */
package com.Renrivo.android.slitte.fragments

import android.animation.Animator
import android.app.Activity
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.Renrivo.android.c2dm.C2DMMessageManager
import com.Renrivo.android.chayns.calls.action.general.DesignSettingsChanged
import com.Renrivo.android.colors.ColorManager
import com.Renrivo.android.helpers.DisplayHelper
import com.Renrivo.android.helpers.SlitteURLHelper
import com.Renrivo.android.slitte.IntercomThreadActivity
import com.Renrivo.android.slitte.R
import com.Renrivo.android.slitte.SlitteActivity
import com.Renrivo.android.slitte.SlitteApp
import com.Renrivo.android.slitte.TobitLoginActivity
import com.Renrivo.android.slitte.data.model.Tab
import com.Renrivo.android.slitte.fragments.base.BaseFragment
import com.Renrivo.android.slitte.grpc.PageManager
import com.Renrivo.android.slitte.manager.ActionBarManager
import com.Renrivo.android.slitte.manager.LoginManager
import com.Renrivo.android.slitte.manager.TabManager
import com.Renrivo.android.slitte.util.TextStrings
import com.Renrivo.android.slitte.utils.events.EventBus
import com.Renrivo.android.slitte.web.ChaynsSwipeToRefreshWebView
import com.Renrivo.android.slitte.web.ChaynsWebView
import com.Renrivo.android.slitte.web.ChaynsWebViewCallback
import com.Renrivo.android.slitte.web.IChaynsWebView
import com.Renrivo.android.slitte.widgets.CounterFab
import com.google.gson.Gson
import com.renrivo.javaLogger.Log
import com.renrivo.loggerInterface.LogData
import com.renrivo.loggerInterface.LogstashData
import java.util.Locale
import java.util.Objects
import kotlin.math.roundToInt
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Serves as the scroll listener for its web view, the FAB-margin provider and the call bridge;
 * tappVisible, set in onResume and cleared in onPause, decides whether scroll events are handled
 * at all.
 */
class NewURLFragment : BaseFragment(), ChaynsWebView.OnScrollWebViewCallback, ActionBarManager.FreakyScrolling, IChaynsWebView.CallBridge {
    /**
     * Last vertical offset seen by onScroll or onVisible; compared with the new offset to get the
     * scroll delta, and with the logo threshold in checkHeaderLogo.
     */
    private var lastScrollY = 0

    private var urlTappFragmentLayout: RelativeLayout? = null
    /**
     * True for the calendar or david3 tapp IDs or on a small screen; the layout then gets top
     * margin 0 and the web view gets the status bar height as its own top margin instead.
     */
    private var hideHeader = false
    /**
     * Starts at -1; setBackgroundColor sets 1 and reloadColormode sets 0, so reloadColormode acts
     * once and then not again until setBackgroundColor runs.
     */
    private var currentColorMode = -1
    private var tappVisible = false
    private var pbURLTabLoading: ProgressBar? = null
    var refreshableView: ChaynsSwipeToRefreshWebView? = null
        private set
    /**
     * Stays true through a run of expired-token checks, so the warning is logged only once per run
     * and the reload after renewal is logged only once.
     */
    private var wasTokenExpired = false
    private var fabWebView: CounterFab? = null
    /**
     * When non-null, onCreate skips reading the arguments, and initView and initLoadUrl restore
     * the web view from this bundle instead of loading the URL.
     */
    private var webViewBundle: Bundle? = null

    /**
     * In kiosk mode, onResume and onPause leave the web view's timers and lifecycle calls alone;
     * only the EventBus registration still changes.
     */
    private var iamKioskMode = false

    protected lateinit var displayHelper: DisplayHelper
    /**
     * Option flags read in onCreate. withoutProgressBar drops the progress bar before the wrapper
     * is built; the other two switch off the web view client's error page and its long-load
     * timeout.
     */
    private var withoutProgressBar = false
    private var withoutErrorPage = false
    private var withoutLongLoadTimeout = false

    /**
     * Set by initLoadUrl after a load or a state restore, and reset when initView rebuilds the
     * view; while it is true, checkReloadOnRenewToken does not load the URL again.
     */
    var isLoadedFirst = false
        private set

    /**
     * Set by forceLoad; makes initView go on to checkReloadOnRenewToken even for a tab that is not
     * marked to load on first show.
     */
    private var forceReload = false

    /**
     * Inner web view of the refresh wrapper, or null until initView has built one. The JvmName
     * keeps this getter's JVM signature from clashing with getWebView.
     */
    val webView: ChaynsWebView?
        @JvmName("webViewOrNull") get() {
            if (refreshableView == null) {
                return null
            }
            return refreshableView!!.refreshView
        }

    fun getWebView(): ChaynsWebView? = webView
    val refreshableViewEnabled: Boolean
        get() = this.refreshableView?.isEnabled ?: false

    private var itvTappImage: ImageView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Unregistered in onDestroy, so the registration lasts as long as the retained instance
        // does.
        EventBus.getInstance().register(this)

        // Hält die View Aktiv, wenn Fragment in den BackStack kommt
        setRetainInstance(true)

        // Arguments are read only when no saved web view state exists; a failure is printed and
        // leaves the flags at false and the tab as it was.
        if (arguments != null && webViewBundle == null) {
            try {
                tab = requireArguments().getParcelable("TAB_ARGS_PARCEL")
                withoutProgressBar = requireArguments().getBoolean("TAB_WITOUT_PROGRESS_BAR")
                withoutErrorPage = requireArguments().getBoolean("TAB_WITHOUT_ERROR_PAGE")
                Log.d("MA-TEST", "url: ${tab?.url}, withoutErrorPage: $withoutErrorPage")
                withoutLongLoadTimeout = requireArguments().getBoolean("TAB_WITHOUT_LONG_LOAD_TIMEOUT")
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        // A web view that already exists carries its tab as its tag; that tab is marked not loaded
        // so the URL can be loaded again.
        if (webView?.getTag() is Tab) {
            (webView?.getTag() as Tab).isUrlLoaded = false
        }

        // Requires an attached activity; with none, the !! throws.
        displayHelper = activity?.let { DisplayHelper(it) }!!
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The layout is inflated only once. Because the instance is retained, later calls return
        // the same view tree unchanged.
        if (this.urlTappFragmentLayout == null) {
            urlTappFragmentLayout = inflater.inflate(R.layout.url_tapp_fragment, container, false) as RelativeLayout
            val rlTappPlaceholderContainer = urlTappFragmentLayout!!.findViewById<RelativeLayout>(R.id.rlTappPlaceholderContainer)
            val errorButton = urlTappFragmentLayout?.findViewById<Button?>(R.id.errorButton)
            errorButton?.text = TextStrings.General.reload
            val errorText = urlTappFragmentLayout?.findViewById<TextView?>(R.id.errorText)
            errorText?.text = TextStrings.ChaynsWebView.siteNotLoaded

            val layoutParams = rlTappPlaceholderContainer.layoutParams as RelativeLayout.LayoutParams
            try {
                // Under IntercomThreadActivity with an action bar the layout gets no top margin;
                // under SlitteActivity it gets the header margin unless hideHeader is true.
                if (activity is IntercomThreadActivity && (activity as AppCompatActivity).supportActionBar != null) {
                    (urlTappFragmentLayout!!.layoutParams as FrameLayout.LayoutParams).topMargin = 0
                } else if (activity is SlitteActivity) {
                    val topMargin = resources.getDimension(R.dimen.newurlfragment_top_margin).toInt()
                    hideHeader = (tab != null && (tab!!.tappID == resources.getInteger(R.integer.calendar_tappid) || tab!!.tappID == resources.getInteger(
                            R.integer.david3_tappid
                        )))
                            || SlitteActivity.getInstance()?.isScreenSmall == true

                    (urlTappFragmentLayout!!.layoutParams as RelativeLayout.LayoutParams).topMargin = if (hideHeader) 0 else topMargin
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            // The placeholder container's own top margin is zeroed in every case, even when the
            // margin code above threw.
            layoutParams.topMargin = 0

            initView()
        }
        return urlTappFragmentLayout
    }


    /**
     * Updates language of the tapp
     */
    fun updateLanguage() {
        CoroutineScope(Dispatchers.Main).launch {
            reloadToken()
            webView?.updateLanguage()

            val errorButton = urlTappFragmentLayout?.findViewById<Button?>(R.id.errorButton)
            errorButton?.text = TextStrings.General.reload
            val errorText = urlTappFragmentLayout?.findViewById<TextView?>(R.id.errorText)
            errorText?.text = TextStrings.ChaynsWebView.siteNotLoaded
        }
    }

    /**
     * Builds a new refresh wrapper into the layout. With reInit the old inner web view is detached
     * and destroyed first, and isLoadedFirst is reset so the tab can load again. Without a layout
     * it returns at once.
     */
    fun initView(reInit: Boolean = false) {
        if (urlTappFragmentLayout == null) {
            if (reInit) {
                Log.w(TAG, "ReInit of Tapp failed. Missing view")
            }
            return
        }
        if (reInit) {
            try {
                // Any failure while tearing down is printed; the finally block still clears the
                // wrapper and the flag, so a new wrapper is always built.
                val refreshView = refreshableView!!.refreshView
                refreshableView!!.removeView(refreshView)
                refreshView.removeAllViews()
                refreshView.destroy()
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                refreshableView = null
                isLoadedFirst = false
            }
        }

        val rlTappPlaceholderContainer = urlTappFragmentLayout?.findViewById<RelativeLayout?>(R.id.rlTappPlaceholderContainer)
        if (rlTappPlaceholderContainer == null) {
            Log.e(TAG, "initView", LogData().add("reInit", reInit))
            return
        }
        pbURLTabLoading = urlTappFragmentLayout!!.findViewById(R.id.pbURLTabLoading)
        fabWebView = urlTappFragmentLayout!!.findViewById(R.id.fabWebView)
        // Tab ermitteln
        val tab = if (webView?.tag is Tab) webView?.tag as Tab else this.tab
        // Je nach Aktueller Tab, wird der ProgressBar eingefärbt
        val animationColor = getColorWithAlpha(ColorManager.getINSTANCE().title, 0.5f)

        // Tabs with isChaynsIdTapp get a white progress bar background; all others use the color
        // manager's progress bar color.
        pbURLTabLoading?.setBackgroundColor(if (tab != null && tab.isChaynsIdTapp) Color.WHITE else ColorManager.getINSTANCE().progressBarBackground)
        // The fill uses the title color at half its alpha: an alpha of 255 becomes round(127.5) =
        // 128.
        pbURLTabLoading?.progressDrawable?.setColorFilter(
            animationColor,
            PorterDuff.Mode.SRC_ATOP
        )

        rlTappPlaceholderContainer.tag = tab
        // Destroys the current inner web view, if any, before the wrapper is replaced; after a
        // reInit the wrapper is already null, so this does nothing.
        webView?.destroy()
        // Clearing the reference builds the wrapper without a progress bar, and the null checks in
        // recalculateView and initView then skip the bar.
        if (withoutProgressBar) {
            pbURLTabLoading = null
        }

        refreshableView = ChaynsSwipeToRefreshWebView(
            requireContext(),
            rlTappPlaceholderContainer,
            pbURLTabLoading,
            fabWebView,
            this,
            tab
        )
        refreshableView!!.overScrollMode = View.OVER_SCROLL_NEVER

        // The options from the arguments are applied right after the web view is created, before
        // any URL is loaded.
        if (refreshableView!!.refreshView != null) {
            refreshableView!!.refreshView.overScrollMode = View.OVER_SCROLL_NEVER
            refreshableView!!.refreshView.let{
                if (withoutErrorPage) {
                    it.disableChaynsWebViewClientErrorPage()
                }
                if (withoutLongLoadTimeout) {
                    it.disableChaynsWebViewClientLongLoadTimeout()
                }
            }
        }

        rlTappPlaceholderContainer.visibility = View.VISIBLE
        itvTappImage = rlTappPlaceholderContainer.findViewById(R.id.itvTappBackground)


        val lp = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.MATCH_PARENT
        )
        // When hideHeader is true under SlitteActivity the layout's margin is 0, so the web view
        // itself is pushed below the status bar.
        lp.topMargin = if (hideHeader && activity is SlitteActivity) SlitteApp.getStatusBarHeightNew(requireActivity()) else 0
        refreshableView!!.layoutParams = lp

        // Skipped under TobitLoginActivity, where both the background and the header colors are
        // left as they are.
        if (activity !is TobitLoginActivity) {
            setBackgroundColor()
        }

        val llUrlTappContainer = urlTappFragmentLayout!!.findViewById<View>(R.id.llUrlTappContainer) as RelativeLayout
        llUrlTappContainer.addView(refreshableView!!)

        webView?.setKioskMode(iamKioskMode)
        // For header-injecting tabs the refresh spinner starts at the action bar height and ends
        // 50 lower, so with a height of 150 it runs from 150 to 200; scroll events are also routed
        // to this fragment.
        if (tab != null && tab.isInjectHeader) {
            refreshableView!!.setProgressViewOffset(
                true,
                ActionBarManager.getActionBarHeight(),
                ActionBarManager.getActionBarHeight() + 50
            )
            refreshableView!!.refreshView.setOnScrollListener(this)

            pbURLTabLoading?.let {
                val lp2 = it.layoutParams as RelativeLayout.LayoutParams
                it.layoutParams = lp2
            }
        }

        // A case-insensitive marker anywhere in the URL switches pull-to-refresh off.
        if (tab?.url?.lowercase(Locale.getDefault())?.contains("##disablepulltorefresh##") == true) {
            refreshableView!!.disablePullToRefresh(false)
        }

        // Without saved state, a tab still marked loaded is reset, so that flag cannot suppress
        // the first load into this new view.
        if (webViewBundle == null && tab != null && tab.isUrlLoaded) {
            tab.isUrlLoaded = false
            (webView!!.tag as Tab).isUrlLoaded = false
        }

        // State is only restored when the tab is already loaded, or when it is neither
        // load-on-first-show nor forced. For example, with isLoadOnFirstShow false and forceReload
        // false the view stays empty until a later checkReloadOnRenewToken call, such as the one
        // in onVisible.
        if ((tab != null && tab.isUrlLoaded) || ((tab == null || !tab.isLoadOnFirstShow) && !forceReload)) {
            if (webViewBundle != null) {
                refreshableView!!.restoreState(webViewBundle!!)
            }
        } else {
            checkReloadOnRenewToken()
        }
    }

    fun reloadToken() {
    }

    /**
     * Loads the tab's URL, or restores saved state, then marks the web view's tab as loaded and
     * sets isLoadedFirst. A missing or empty URL is logged and nothing loads; an exception is
     * logged and leaves both flags as they were.
     */
    private fun initLoadUrl(tab: Tab) {
        if (tab.url == null
            || tab.url!!.isEmpty()
        ) {
            Log.e(TAG, NullPointerException("Missing tab.url"), "initLoadUrl exception", LogData().add("tappId", tab.tappID))
            return
        }
        try {
            if (webViewBundle != null) {
                refreshableView?.restoreState(webViewBundle!!)
            } else {
                val additionalHTTPHeaders = mutableMapOf<String, String>()
                // A bearer Authorization header is added only when a token exists; the fixed
                // identifier header is added on every load.
                val accessToken = Objects.requireNonNull(LoginManager.getInstance()).getCurrentToken()
                if (accessToken != null) {
                    additionalHTTPHeaders["Authorization"] = "Bearer $accessToken"
                }
                // my chanys Identifier für http request header
                additionalHTTPHeaders["X-mychanys"] = "7214"

                // The URL goes through SlitteURLHelper.checkAndCorrectUrl before loading; only the
                // first load carries the extra headers.
                webView?.loadUrl(SlitteURLHelper.checkAndCorrectUrl(tab.url), additionalHTTPHeaders)
            }
            (webView?.tag as Tab).isUrlLoaded = true

            isLoadedFirst = true
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e(TAG, e, "initLoadUrl exception")
        }
    }

    /**
     * Switches the page to color mode 0. A page that registered the design-setting callback is
     * told directly; any other page is reloaded on the main thread. Nothing happens while the mode
     * is already 0.
     */
    fun reloadColormode(fallbackActivity: Activity? = null) {
        if (currentColorMode != 0) {
            // need to check, if this webview has colorMode implemented else reload webview
            if (webView?.chaynsWebView != null && webView?.chaynsWebView?.hasCallback(ChaynsWebViewCallback.DESIGN_SETTING_CHANGE) == true) {
                try {
                    val response = DesignSettingsChanged.DesignSettingsResponse(0)
                    webView!!.chaynsWebView.getCallback(ChaynsWebViewCallback.DESIGN_SETTING_CHANGE)
                        .callback(response);
                } catch (e: Exception) {
                    e.printStackTrace();
                    Log.e(TAG, e, "Update color exception")

                }
            } else {
                // In case of no colorMode implemented, reload webview
                Handler(Looper.getMainLooper()).post {
                    // Checked when the posted block runs, so a web view torn down in the meantime
                    // is skipped.
                    if (webView != null) {
                        webView?.loadUrl(SlitteURLHelper.checkAndCorrectUrl(tab?.url))
                    }
                }
            }
            // Set even when the callback threw, so later calls do nothing until setBackgroundColor
            // sets mode 1.
            currentColorMode = 0
        }
    }

    /**
     * Makes the wrapper and the layout transparent, gives the activity header a transparent
     * background with white text and icon, and records mode 1. It expects the layout to exist and
     * returns early when there is no activity.
     */
    fun setBackgroundColor() {
        if (activity == null) {
            return
        }
        if (refreshableView != null) {
            refreshableView!!.setBackgroundColor(Color.TRANSPARENT)
        }
        urlTappFragmentLayout!!.setBackgroundColor(Color.TRANSPARENT)

        // Farben für Header setzen
        if (SlitteActivity.getInstance() != null) {
            SlitteActivity.getInstance()?.setHeaderBackground(Color.TRANSPARENT, Color.TRANSPARENT)
            SlitteActivity.getInstance()?.setHeaderTextColor(Color.WHITE)
            SlitteActivity.getInstance()?.setChaynsIconColor(Color.WHITE)
        }
        currentColorMode = 1
    }

    /**
     * Re-injects the header. For header-injecting tabs that still have a progress bar, it realigns
     * the spinner range and also moves the bar's top margin to the action bar height, which
     * initView does not do.
     */
    fun recalculateView() {
        webView?.injectHeader()
        if (tab != null) {
            if (tab!!.isInjectHeader && pbURLTabLoading != null) {
                refreshableView?.setProgressViewOffset(
                    true,
                    ActionBarManager.getActionBarHeight(),
                    ActionBarManager.getActionBarHeight() + 50
                )
                // Margins vom TabLoading anpassen
                val lp2 = pbURLTabLoading!!.layoutParams as RelativeLayout.LayoutParams
                lp2.setMargins(0, ActionBarManager.getActionBarHeight(), 0, 0)
                pbURLTabLoading!!.layoutParams = lp2
            }
        }
    }

    /**
     * Erzwingt ein Neuzeichnen der WebView, indem der untere Abstand kurzzeitig geändert wird.
     */
    fun forceReRenderWebview() {
        try {
            // Returns quietly when there is no wrapper or its params carry no margins.
            val lp = refreshableView?.layoutParams as? ViewGroup.MarginLayoutParams ?: return
            val bottomMargin = lp.bottomMargin
            // The current bottom margin becomes 10 for 100 ms and is then set back, which
            // forces a new layout pass.
            lp.bottomMargin = 10
            refreshableView?.layoutParams = lp

            Handler(Looper.getMainLooper()).postDelayed(
                {
                    // The params are read again when the delayed block runs, because the wrapper
                    // may have new params by then; the saved original bottom margin is put back.
                    val lp2 = refreshableView?.layoutParams as? ViewGroup.MarginLayoutParams
                    if (lp2 != null) {
                        lp2.bottomMargin = bottomMargin
                        refreshableView?.layoutParams = lp2
                    }
                }, 100
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Tears down the inner web view and the EventBus registration in separate try blocks, so a
     * failure in the first still unregisters.
     */
    override fun onDestroy() {
        try {
            val refreshView = refreshableView!!.refreshView
            refreshableView!!.removeView(refreshView)
            refreshView.removeAllViews()
            refreshView.destroy()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            EventBus.getInstance().unregister(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        super.onDestroy()
    }

    /**
     * Turns the root view transparent only for tabs with isChaynsIdTapp that have a URL; a missing
     * tab or URL is logged and returns.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        Log.v(TAG, "onActivityCreated")
        super.onActivityCreated(savedInstanceState)
        if (savedInstanceState != null) {
            Log.v(TAG, "savedInstanceState war nicht null")
        }

        if (tab == null) {
            Log.w(TAG, "onActivityCreated - Args waren null!")
            return
        }
        if (TextUtils.isEmpty(tab!!.url)) {
            Log.w(TAG, "onActivityCreated - Kein URLTab", LogData().add("tappID", tab!!.tappID))
            return
        }
        if (this.tab != null && this.tab!!.isChaynsIdTapp && this.view != null) {
            requireView().setBackgroundColor(Color.TRANSPARENT)
        }
    }

    /**
     * With the header shown, the layout gets the header margin and the web view none; with it
     * hidden, the layout gets none and the web view sits below the status bar. With a status bar
     * of 24 and showHeader false, the layout margin is 0 and the web view margin is 24.
     */
    fun resizeFragmentHeader(showHeader: Boolean) {
        if (urlTappFragmentLayout == null) {
            return
        }
        val statusBarTopMargin = SlitteApp.getStatusBarHeightNew(requireActivity())
        val topMargin = if (showHeader) resources.getDimension(R.dimen.newurlfragment_top_margin)
            .toInt() else 0

        (urlTappFragmentLayout!!.layoutParams as RelativeLayout.LayoutParams).topMargin = topMargin

        val lp = RelativeLayout.LayoutParams(
            RelativeLayout.LayoutParams.MATCH_PARENT,
            RelativeLayout.LayoutParams.MATCH_PARENT
        )
        lp.topMargin = if (showHeader) 0 else statusBarTopMargin
        refreshableView?.layoutParams = lp
    }

    /**
     * Acts only when isScreenSmall differs from hideHeader, then recomputes hideHeader by the same
     * rule as onCreateView. For a calendar tapp hideHeader stays true whatever isScreenSmall is,
     * so the margins come out as before.
     */
    fun resizeHeaderFragment(isScreenSmall: Boolean) {
        if (urlTappFragmentLayout != null && activity is SlitteActivity) {
            if (this.hideHeader != isScreenSmall) {
                hideHeader = (tab != null && (tab!!.tappID == resources.getInteger(R.integer.calendar_tappid) || tab!!.tappID == resources.getInteger(R.integer.david3_tappid)))
                        || isScreenSmall

                // Paddings vom Tab-Fragment anpassen
                val topMargin = resources.getDimension(R.dimen.newurlfragment_top_margin).toInt()
                val refTop = if (hideHeader) SlitteApp.getStatusBarHeightNew(requireActivity()) else 0
                (urlTappFragmentLayout!!.layoutParams as RelativeLayout.LayoutParams).topMargin =
                    if (hideHeader) 0 else topMargin
                // Paddings von der refreshableView anpassen
                val lp = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT
                )
                lp.topMargin = refTop
                refreshableView?.layoutParams = lp
            }
        }
    }

    /**
     * Marks the fragment visible for scroll handling and syncs the current tapp. It then resumes
     * the web view and registers it on EventBus again.
     */
    override fun onResume() {
        super.onResume()
        tappVisible = true

        if (tab != null && isVisible && activity is SlitteActivity && SlitteActivity.getInstance()
                ?.isSmartClientVisible != true
        ) {
            // change Bottomnavigation and toolbar if tapp is on preload pages
            if (SlitteActivity.getInstance() != null) {
                // A tapp whose entry in the activity's preload map is true becomes the current
                // tapp in the app, in TabManager and in the bottom navigation; a tapp missing from
                // the map is skipped.
                if (SlitteActivity.getInstance()!!.preLoadPagesStatus
                        .containsKey(tab!!.tappID)
                ) {
                    if (SlitteActivity.getInstance()!!.preLoadPagesStatus[tab!!.tappID]!!) {
                        // set current tab
                        SlitteApp.setCurrentTappId(tab!!.tappID)
                        TabManager.INSTANCE.currentTappId = tab!!.tappID

                        SlitteActivity.getInstance()!!.customBottomNavigationView
                            ?.selectTapp(tab!!.tappID)
                    }
                }
            }
        }

        try {
            // Visible non-kiosk fragments resume the web view's timers. Every fragment registers
            // its web view on EventBus again, since onPause unregisters it.
            if (!iamKioskMode && this.isVisible && webView != null) {
                webView!!.resumeTimers()
                webView!!.onResume()
            }
            try {
                // Registered even in kiosk mode or while the fragment is hidden; onPause undoes
                // it, and a failure is only printed.
                EventBus.getInstance().register(webView)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Gibt eine Farbe mit einem bestimmten verhältnis transparenz zurück
     *
     * @param color Farbe aus der eine neue Farbe errechnet werden soll
     * @param ratio Transparenz Faktor 0.0-1.0
     * @return die errechnet Farbe
     */
    private fun getColorWithAlpha(color: Int, ratio: Float): Int {
        // Scales only the alpha channel: 0xFF336699 with ratio 0.5 gives alpha round(127.5) = 128,
        // with red, green and blue unchanged.
        val alpha = (Color.alpha(color) * ratio).roundToInt()
        val r = Color.red(color)
        val g = Color.green(color)
        val b = Color.blue(color)
        return Color.argb(alpha, r, g, b)
    }


    /**
     * The web view's onPause runs at once, but its timers are paused only 1000 ms later, and only
     * if the app is no longer in the foreground by then. Kiosk mode skips both steps.
     */
    override fun onPause() {
        super.onPause()
        tappVisible = false
        try {

            if (webView != null) {
                if (!iamKioskMode) {
                    Handler(Looper.getMainLooper()).postDelayed({
                        if (!SlitteApp.isAppForeground) {
                            webView!!.pauseTimers()
                        }
                    }, 1000)
                    webView!!.onPause()
                }
                try {
                    EventBus.getInstance().unregister(webView!!)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Stops here when the web view is missing or its tag is not a Tab.
        val tab = if (webView != null && webView!!.tag is Tab) webView!!.tag as Tab else null
        if (tab == null) {
            return
        }
        val state = Bundle()
        state.putParcelable("TAB_ARGS_PARCEL", tab)
        webView?.saveState(state)
    }

    /**
     * Takes effect at the next initView call and is never reset in this class.
     */
    fun forceLoad() {
        forceReload = true
    }

    /**
     * Ignored while the fragment is paused. The header color is switched on when scrolling starts
     * from offset 0, and off when the view comes back to 0. The activity receives the negated
     * delta: moving from 100 to 140 passes -40 with position 140.
     */
    override fun onScroll(l: Int, t: Int) {
        if (!this.tappVisible) {
            return
        }

        // Control Slitte header background
        if (SlitteActivity.getInstance() != null && tab != null) {
            if (lastScrollY == 0) {
                SlitteActivity.getInstance()!!.changeHeaderColor(true)
            } else if (t == 0) {
                SlitteActivity.getInstance()!!.changeHeaderColor(false)
            }
        }
        // Calculate to see if the header can be moved.
        (activity as? SlitteActivity)?.onTappScroll(-(t - lastScrollY), t)
        lastScrollY = t
        checkHeaderLogo(true)
    }

    /**
     * The threshold comes from the app context, else the fragment's context, else 0. Header
     * information is shown above the threshold and hidden below it, and nothing changes exactly at
     * the threshold; with a threshold of 0, any positive offset shows it.
     */
    fun checkHeaderLogo(withAnimation: Boolean) {
        val threshold0 = SlitteApp.getAppContext()
            ?.let { it.resources!!.getDimension(R.dimen.show_header_logo_threshold).toInt() }
            ?: activity?.let {
                requireContext().resources!!.getDimension(R.dimen.show_header_logo_threshold).toInt()
            }
            ?: 0

        if (lastScrollY > threshold0) {
            SlitteActivity.getInstance()?.showHeaderInformation(true, withAnimation) ?: return
        } else if (lastScrollY < threshold0) {
            SlitteActivity.getInstance()?.showHeaderInformation(false, withAnimation) ?: return
        }
    }

    /**
     * Runs on the UI thread. It does nothing further unless the host is SlitteActivity, except
     * under IntercomThreadActivity, where it first runs the token check.
     */
    fun onVisible() {
        SlitteActivity.runOnUI {
            val activity = this.activity

            if (activity is IntercomThreadActivity) {
                checkReloadOnRenewToken()
            }

            if (activity !is SlitteActivity) return@runOnUI

            // Update Header, falls sich Eigenschaften des Headers geändert haben (z.B. Header Logo)
            checkHeaderLogo(false)

            // Checkt ob sich die Tab Properties geändert haben und überschreibt den Local state mit dem aus dem service
            var storedTab: Tab? = null
            // When the page manager knows the tab, both copies are marked not loaded; when it does
            // not, the whole update stops here.
            tab?.let { currentTab ->
                PageManager.getInstance().getNavigationItemById(currentTab.tappID)?.let {
                    storedTab = it
                    currentTab.isUrlLoaded = false
                    it.isUrlLoaded = false
                } ?: return@runOnUI
            }

            storedTab?.let {
                tab?.let { currentTab ->
                    // Evaluate ob die tabs komplett dieselben sind
                    if (Gson().toJson(currentTab) != Gson().toJson(it)) {
                        Log.w(TAG, "Tab changed. initView", LogData().add("tappID", it.tappID))
                        tab = it
                        initView(true)
                        return@runOnUI
                    }
                }
            }

            val webView = this.webView ?: return@runOnUI
            val isCardsVisible = tab?.tappID == activity.cardsTappId
            val isSmartClientVisible = tab?.tappID == activity.smartClientTappId
            // Tabs mit Kalender blenden die HotCards Leiste immer aus
            val hasCalenderToutch = tab?.tappID == activity.calendarTappId

            // Hot cards are shown only if the web view allows them and the tab is not the cards,
            // smart client or calendar tapp.
            val visibility =
                if (!webView.showHotCards || (isSmartClientVisible || isCardsVisible || hasCalenderToutch)) View.GONE else View.VISIBLE

            activity.alHotCards?.changeVisibility(visibility)

            checkReloadOnRenewToken()
            setBackgroundColor()
            val y = webView.scrollY

            // Korrektur der Scrollposition
            if (y > 0) {
                // Scrolling to the current offset and reporting it lets the activity place its
                // header; an offset of 300 reports delta -300 at position 300.
                webView.scrollTo(0, y)
                activity.onTappScroll(-y, y)
            } else {
                webView.scrollTo(0, 0)
                activity.onTappScroll(0, 0)

                // event handling for notification per onevent
                if (tab != null && tab!!.tappID > 0 && refreshableView?.refreshView != null && !refreshableView!!.refreshView.isWebViewLoading) {
                    // The result arrives as JSON text, so only the string true, meaning
                    // window.chayns is defined, lets delivery go on.
                    webView.evaluateJavascript("(function() { return typeof window.chayns !== 'undefined' })()"
                    ) { value ->
                        if (value != "true") {
                            return@evaluateJavascript
                        }
                        tab?.let {
                            // Notifications are removed from the manager as they are read, so each
                            // one is dispatched once, as a chaynsPush event fired after
                            // window.chayns.ready.
                            C2DMMessageManager.instance.getAndRemoveGroupedNotifications(it.tappID.toString())
                                ?.takeIf { list -> list.size > 0 }?.forEach { pushData ->
                                    webView.evaluateJavascript("(async () => { await window.chayns.ready; var chaynsEventPush = new CustomEvent('chaynsPush',{ bubbles: true });" +
                                            "if (typeof chaynsEventPush != 'undefined') { chaynsEventPush.chaynsData = ${Gson().toJson(pushData)}; window.dispatchEvent(chaynsEventPush); }" +
                                            " })()", null
                                    )
                                }
                        }
                    }
                }
            }
        }
    }

    /**
     * prüft ob man hierzu einen reload machen sollte oder nicht
     */
    fun checkReloadOnRenewToken() {
        // Loads only if neither the tab nor this fragment has loaded yet and the token is valid.
        // With an expired token the background image is shown instead. When checkAccessTokenChange
        // returns true (call66Executed), the URL is not loaded here; once loaded, only that check
        // runs and the expiry flag is cleared.
        tab ?: return
        val webView = webView ?: return
        if (!tab!!.isUrlLoaded && !isLoadedFirst) {
            if (LoginManager.getInstance().isWebTokenExpired) {
                if (!wasTokenExpired) {
                    Log.w(
                        TAG, "Token expired. Prevent loading Tapp.", LogstashData()
                            .setPersonId(LoginManager.getInstance().currentPersonId ?: "null")
                            .add("tappId", tab!!.tappID)
                    )
                }
                wasTokenExpired = true
                itvTappImage?.visibility = View.VISIBLE
            } else {
                itvTappImage?.visibility = View.GONE

                val call66Executed = webView.chaynsWebView.checkAccessTokenChange()

                if (!call66Executed) {
                    // Tapp laden
                    initLoadUrl(tab!!)
                }

                if (wasTokenExpired) {
                    Log.i(
                        TAG, "Reload Tapp after token expired.", LogstashData()
                            .setPersonId(LoginManager.getInstance().currentPersonId ?: "null")
                            .add("tappId", tab!!.tappID)
                            .add("call66Executed", call66Executed)
                    )
                    wasTokenExpired = false
                }
            }
        } else {
            webView.chaynsWebView.checkAccessTokenChange()
            wasTokenExpired = false
        }
    }

    /**
     * The cards layout height minus the hot-card FAB offset, or 0 without an activity instance; a
     * height of 400 and an offset of 56 give 344.
     */
    override fun getFABMargin(): Int {
        var margin = 0
        if (SlitteActivity.getInstance() != null) {
            margin =
                SlitteActivity.getInstance()!!.calculateCardsLayoutHeight() - SlitteActivity.getInstance()!!.resources.getDimensionPixelSize(
                    R.dimen.hotcard_fab_offset);
        }

        // ViewPager display height - FAB block element
        return (margin)
    }

    /**
     * When the FAB is visible inside a FrameLayout, that parent is animated upward by getFABMargin
     * on the main dispatcher.
     */
    fun checkFABPosition() {
        val rootLayout: FrameLayout? = fabWebView?.parent as? FrameLayout
        var animationStarted = false

        if (SlitteActivity.getInstance() != null && fabWebView?.visibility == View.VISIBLE) {
            if ((rootLayout != null)) {
                if (!animationStarted) {
                    val fab_y = rootLayout.translationY
                    println("FAB check: " + getFABMargin().toFloat())
                    CoroutineScope(Dispatchers.Main).launch {
                        rootLayout.animate().translationY(-getFABMargin().toFloat()).setListener(
                            object : Animator.AnimatorListener {
                                override fun onAnimationStart(animation: Animator) {
                                    animationStarted = true
                                }

                                override fun onAnimationEnd(animation: Animator) {
                                    animationStarted = false
                                }

                                override fun onAnimationCancel(animation: Animator) {}
                                override fun onAnimationRepeat(animation: Animator) {}
                            }).start()
                    }
                }
            }

        }
    }

    // Setter / Getter -------------------------------------------------------------------------------------------------------------------------------------------
    fun setIamKioskMode(iamKioskMode: Boolean) {
        // Stored so that onResume, onPause and a later initView apply it, and pushed to the
        // current web view right away.
        this.iamKioskMode = iamKioskMode
        webView?.setKioskMode(iamKioskMode)
    }

    fun getUrlTappFragmentLayout(): RelativeLayout? {
        return urlTappFragmentLayout
    }

    override fun scrollView(pos: Int) {
        // Scrolls the web view directly, then updates the header logo without animation.
        webView?.scrollTo(0, pos)
        checkHeaderLogo(false)
    }

    companion object {
        private val TAG = NewURLFragment::class.java.name

        const val infoCenterTappId: Int = 393112
    }

}
