package com.Renrivo.android.slitte

import android.content.Context
import android.hardware.SensorEventListener
import android.os.Handler
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.drawerlayout.widget.DrawerLayout
import com.Renrivo.android.chayns.calls.action.general.SetBottomTappsCall
import com.Renrivo.android.colors.ColorManager
import com.Renrivo.android.extensions.bind
import com.Renrivo.android.extensions.getRequestId
import com.Renrivo.android.helpers.NetworkUtils
import com.Renrivo.android.slitte.components.AccountsMenu
import com.Renrivo.android.slitte.components.MoreBottomTabs
import com.Renrivo.android.slitte.events.OnBackPressedEvent
import com.Renrivo.android.slitte.events.OnSelectTapEvent
import com.Renrivo.android.slitte.fragments.NewURLFragment
import com.Renrivo.android.slitte.fragments.base.OnTappScrollInterface
import com.Renrivo.android.slitte.grpc.UserManager
import com.Renrivo.android.slitte.keyboard.KeyboardHeightObserver
import com.Renrivo.android.slitte.keyboard.KeyboardHeightProvider
import com.Renrivo.android.slitte.navigation.BaseNavigationManager
import com.Renrivo.android.slitte.nlevellist.NLevelAdapter
import com.Renrivo.android.slitte.scanner.manager.QRCodeManager
import com.Renrivo.android.slitte.scanner.views.CameraPreview
import com.Renrivo.android.slitte.scanner.views.SlidingUpPanelLayout
import com.Renrivo.android.slitte.utils.events.EventBus
import com.Renrivo.android.slitte.web.ChaynsWebViewCallback
import com.Renrivo.android.slitte.web.IChaynsWebView
import com.Renrivo.android.slitte.web.WebDialogWrapper
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.renrivo.javaLogger.Log
import com.renrivo.loggerInterface.LogData
import java.io.IOException
import java.lang.ref.WeakReference
import okhttp3.Call
import org.json.JSONObject

class SlitteActivity : BaseFragmentActivity(), BaseNavigationManager.OnPageChanged, OnTappScrollInterface,
        BaseFragmentActivity.IActivityResult, IChaynsWebView.AdContainerListener, SensorEventListener,
        KeyboardHeightObserver {

    internal lateinit var cameraPreview: CameraPreview
    private var lastTapps: ArrayList<Int>? = null
    private var moreBottomTabs: MoreBottomTabs? = null
    private var outStandingTappSelectEvent: OnSelectTapEvent? = null
    private var wasIntercomTokenExpired: Boolean = false
    private var wasLocationTokenExpired: Boolean = false
    private var mNotSitesViewTappId: Int = -1
    private var headerSelectedTabId: Int? = -9000
    /**
     * Starts as the opposite of network availability at construction time.
     */
    private var oldShow = !NetworkUtils.isNetworkAvailable
    private var isFirstOnResume = true
    internal var isFirstImageShown = true
    private var isFirstLogoShown = true
    private var isNetworkConnected = true
    var currentQrCode: String? = null
    lateinit var slidingUpPanelLayout: SlidingUpPanelLayout
    var nListViewAdapter: NLevelAdapter? = null
    var accountsMenu: AccountsMenu? = null
    var isAccountSwitched = false
    var davidBadges: String = ""

    var locationColorMode: ColorManager.MODE = ColorManager.MODE.LIGHT
    private var defaultIconStyle = SetBottomTappsCall.IconStyle.SOLID
    private var qrScannerTapps = ArrayList<Int>()

    private var preLoadPageCheck = ArrayList<Int>()
    private var lastTappParams: String = ""

    private var renewTokenRunnable: Runnable = Runnable {
        wasLocationTokenExpired = false
        wasIntercomTokenExpired = false
    }

    private var preLoadPagesStatus: HashMap<Int, Boolean> = HashMap()

    /**
     * Back presses are handled by the first step below that applies, and each step returns so
     * later steps never run. The order sets priority: right drawer, QR panel, more-tabs view, page
     * back-blocking, web dialog, location site history, navigation manager, then tapp history.
     */
    private val onBackPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            Log.v(TAG, "onBackPressed")

            if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                drawerLayout.closeDrawers()
                return
            }

            // handle sliding panel layout
            if (slidingUpPanelLayout.currentSlidingState !== SlidingUpPanelLayout.SlidingState.COLLAPSED) {
                closeSlidingQRScanner()
                return
            }

            // handle more tabs view
            if (moreBottomTabs != null && moreBottomTabs!!.visibility == View.VISIBLE) {
                hideMoreTabsView()
                return
            }

            // Check if front fragment blocks back navigation. In this case allow back navigation in the browser of the
            // front site.
            if (navigationManager.currentFragment is NewURLFragment) {
                val newURLFragment = navigationManager.currentFragment as? NewURLFragment
                val chaynsWebViewWrapper = newURLFragment?.webView
                if (chaynsWebViewWrapper != null) {
                    val chaynsWebView = chaynsWebViewWrapper.getChaynsWebView()
                    if (chaynsWebView != null) {
                        // A page that registered DISABLE_BACK_NAVIGATION takes over the back
                        // press. Its callback gets null and the activity does nothing else.
                        if (chaynsWebView.hasCallback(ChaynsWebViewCallback.DISABLE_BACK_NAVIGATION)) {
                            chaynsWebViewWrapper.getChaynsWebView().getCallback(
                                    ChaynsWebViewCallback.DISABLE_BACK_NAVIGATION).callback(null)
                            return
                        }
                    }
                }
            }

            // Check if location blocks back navigation. In this case allow back navigation in the browser of the
            // location site
            if (navigationManager.getChaynsLocationFragment() != null) {
                val chaynsLocationWebViewWrapper = navigationManager.getChaynsLocationFragment()?.webView
                if (chaynsLocationWebViewWrapper != null) {
                    val chaynsWebView = chaynsLocationWebViewWrapper.chaynsWebView
                    if (chaynsWebView != null) {
                        // Same rule as for the front fragment, applied to the location site's web
                        // view.
                        if (chaynsWebView.hasCallback(ChaynsWebViewCallback.DISABLE_BACK_NAVIGATION)) {
                            chaynsLocationWebViewWrapper.chaynsWebView.getCallback(
                                    ChaynsWebViewCallback.DISABLE_BACK_NAVIGATION).callback(null)
                            return
                        }
                    }
                }
            }

            // let an open web dialog handle the back press
            val webDialogWrapper = WebDialogWrapper.getInstance()
            // The press is consumed while the dialog is shown, even when posting the event throws.
            if (webDialogWrapper != null && webDialogWrapper.isWebDialogShown()) {
                try {
                    EventBus.getInstance().post(OnBackPressedEvent())
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                return
            }

            if (navigationManager.getChaynsLocationFragment() != null) {
                val webViewWrapper = navigationManager.getChaynsLocationFragment()?.webView
                if (isChaynsSiteViewVisible && webViewWrapper != null) {
                    // tryGoBack returning true means the web view stepped back in its own history
                    // and the press is used up.
                    if (webViewWrapper.tryGoBack(isSmartClientVisible)) {
                        return
                    }
                    exit()
                }
            }

            // handle onBackPressed inside NavigationManager
            if (navigationManager.onBackPressed()) return

            // don't finish application before the last tapp (unless the last tapp has the ID 0)
            var nLastTappsCount = lastTapps?.size ?: 0
            if (nLastTappsCount == 1) {
                val bIsHome = lastTapps!![0] == 0
                if (bIsHome) {
                    nLastTappsCount = 0
                }
            }
            if (nLastTappsCount <= 1) {
                exit()
            } else {
                try {
                    // The second-to-last entry is the target. The last entry is removed before
                    // selecting it, so that selection is not pushed back on top. Any exception
                    // here is swallowed, and the press then has no effect.
                    lastTapps!![lastTapps!!.size - 2]?.let { it ->
                        val nTapId: Int = it
                        lastTapps!!.removeAt(lastTapps!!.size - 1)
                        if (nTapId == smartClientTappId) {
                            selectSmartClient(false, null)
                        } else {
                            onSelectTabEvent(OnSelectTapEvent(nTapId, null, OnSelectTapEvent.TapEventType.TAPPID, false, false, true))
                        }
                    }
                } catch (e: Exception) {
                }

            }
        }
    }

    /**
     * Registered at construction, as the Activity Result API requires. A result without data
     * passes null to scanUri. The result is dropped if cameraPreview was never set.
     */
    private val qrImageAnalysisListener = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (::cameraPreview.isInitialized) {
            cameraPreview.scanUri(result.data?.data)
        }
    }

    private val mDesignRequestCallback = object : okhttp3.Callback {
        override fun onFailure(call: Call, e: IOException) {
            Log.d(TAG, e, "Design request failed")
        }

        // Runs on an OkHttp worker thread. Only the view updates are posted to the UI thread,
        // while chaynsSiteViewColor is assigned here directly.
        override fun onResponse(call: Call, response: okhttp3.Response) {
            val requestId = response.getRequestId()
            try {
                // Checked before the status code, so a missing body is logged the same way for
                // every status.
                if (response.body() == null) {
                    Log.d(TAG, "Design response is null")
                    return
                }

                // Responses other than 200 are ignored without logging.
                if (response.code() == 200) {
                    val body = response.body()!!
                    val string = body.string()
                    val jsonObject = JSONObject(string)

                    val designObject = jsonObject.getJSONObject("design")

                    val color = designObject.getString("color")
                    // The server color has no leading '#', so "1a2b3c" becomes "#1a2b3c".
                    chaynsSiteViewColor = "#$color"

                    runOnUiThread {
                        // A missing colorMode falls back to 0 and is passed on as the string "0".
                        setBackgroundColor(designObject.optInt("colorMode", 0).toString())
                        setChaynsLocationColors()
                    }
                }
            } catch (e: Exception) {
                // JSON parse errors, such as a missing "design" or "color", end up here and are
                // logged with the request id for tracing.
                Log.w(TAG, e, "Unhandled error while processing design response",
                    LogData().add("requestId", requestId))
            }
        }
    }

    /**
     * Lazy so the manager is built on first use and not while the activity is still being
     * constructed.
     */
    internal val qrCodeManager: QRCodeManager by lazy { QRCodeManager(this) }

    internal val inflater: LayoutInflater by lazy { LayoutInflater.from(this) }

    private val userManager = UserManager()

    private val rightLabelPadding = 10
    private val leftLabelPadding = 10
    private val fragList: List<WeakReference<NewURLFragment>> = ArrayList()
    private val vSnackbarContainer by bind<View>(R.id.vSnackbarContainer)
    private val drawerBackground by bind<View>(R.id.drawer_background)
    private val rlBottomNavigationView by bind<View>(R.id.rlBottomNavigationView)
    private val rlFragmentContainer by bind<View>(R.id.rlFragmentContainer)
    private val rlMainContent by bind<View>(R.id.rlMainContent)
    private val rlChaynsContent by bind<View>(R.id.rlChaynsContent)
    private val rlMenuContent by bind<View>(R.id.rlMenuContent)
    private val rlTempBackground by bind<View>(R.id.backgroundContainer)
    private val panelContainer by bind<View>(R.id.rlPanelContainer)
    private val cvHeaderTextBackground by bind<View>(R.id.cvHeaderTextBackground)
    private val alHotCards by bind<View>(R.id.alHotCards)
    private val tabsListView by bind<View>(R.id.tabs_listview)
    private val ivChaynsLogo by bind<View>(R.id.chayns_logo)
    private val profileImage by bind<View>(R.id.profileImage)
    private val bottomNavigationView by bind<View>(R.id.bottom_navigation)
    private val pbChaynsWebview by bind<View>(R.id.pbChaynsWebview)
    val drawerLayout by bind<DrawerLayout>(R.id.drawer_layout)

    private val keyboardHeightProvider: KeyboardHeightProvider by lazy { KeyboardHeightProvider(this) }

    private val tappsStylePref: SetBottomTappsCall.IconStyle
        get() {
            // The style is stored as a Gson-serialized enum value under BOTTOM_TAPPS_STYLE.
            val string = getSharedPreferences(BOTTOM_TAPPS, Context.MODE_PRIVATE)
                    .getString(BOTTOM_TAPPS_STYLE, null)

            return Gson().fromJson(string, object : TypeToken<SetBottomTappsCall.IconStyle>() {

            }.type)
        }

    fun getOutStandingTappSelectEvent(): OnSelectTapEvent? {
        return outStandingTappSelectEvent
    }

    fun setOutStandingTappSelectEvent(outStandingTappSelectEvent: OnSelectTapEvent?) {
        this.outStandingTappSelectEvent = outStandingTappSelectEvent
    }

    companion object {
        internal val TAG: String = SlitteActivity::class.java.simpleName
        private lateinit var BOTTOM_TAPPS: String
        private lateinit var BOTTOM_TAPPS_STYLE: String

        private var offlineHandler: Handler? = null
        private var instance: SlitteActivity? = null
    }

    /**
     * Polling period in milliseconds for the offline check.
     */
    private val offlineInterval = 2000L

    /**
     * Every run re-posts itself, so polling continues until this runnable is removed from
     * offlineHandler or offlineHandler is null. It reads the static instance, so it acts on
     * whichever activity is current.
     */
    private val runnable = object : Runnable {
        override fun run() {
            val instance = getInstance()
            instance?.showHideErrorHeader(!NetworkUtils.isNetworkAvailable)
            offlineHandler?.postDelayed(this, offlineInterval)
        }
    }
}
