package com.Renrivo.android.slitte

import android.animation.ValueAnimator
import android.content.Intent
import android.database.ContentObserver
import android.graphics.Bitmap
import android.hardware.SensorEventListener
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.MenuItem
import android.view.View
import android.view.animation.Animation
import android.webkit.GeolocationPermissions
import android.webkit.ValueCallback
import android.widget.IconView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResultLauncher
import com.Renrivo.android.chayns.calls.action.general.OrientationListenerCall
import com.Renrivo.android.chayns.calls.action.general.PageChangeListenerCall
import com.Renrivo.android.chayns.calls.action.general.SetBottomTappsCall
import com.Renrivo.android.chayns.calls.data.Callback
import com.Renrivo.android.colors.ColorManager
import com.Renrivo.android.slitte.broadcast.NetworkStateChangedBroadcastReceiver
import com.Renrivo.android.slitte.components.AccountsMenu
import com.Renrivo.android.slitte.components.CustomBottomNavigationView
import com.Renrivo.android.slitte.components.MoreBottomTabs
import com.Renrivo.android.slitte.data.model.Tab
import com.Renrivo.android.slitte.data.model.TabGroup
import com.Renrivo.android.slitte.events.OnSelectTapEvent
import com.Renrivo.android.slitte.fragments.NewURLFragment
import com.Renrivo.android.slitte.fragments.base.OnTappScrollInterface
import com.Renrivo.android.slitte.grpc.UserManager
import com.Renrivo.android.slitte.keyboard.KeyboardHeightObserver
import com.Renrivo.android.slitte.manager.ScreenBlinkManager
import com.Renrivo.android.slitte.manager.ShareExtensionManager
import com.Renrivo.android.slitte.navigation.BaseNavigationManager
import com.Renrivo.android.slitte.nlevellist.NLevelAdapter
import com.Renrivo.android.slitte.scanner.views.CameraPreview
import com.Renrivo.android.slitte.scanner.views.SlidingUpPanelLayout
import com.Renrivo.android.slitte.web.ChaynsCodesWebView
import com.Renrivo.android.slitte.web.IChaynsWebView
import com.Renrivo.android.slitte.web.call.ChaynsScreenRecordingFactory
import com.github.penfeizhou.animation.apng.APNGDrawable
import java.lang.ref.WeakReference
import kotlin.Lazy
import kotlin.jvm.internal.Ref
import okhttp3.OkHttpClient
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import androidx.activity.result.contract.ActivityResultContracts
import androidx.drawerlayout.widget.DrawerLayout
import com.Renrivo.android.extensions.bind
import com.Renrivo.android.extensions.getRequestId
import com.Renrivo.android.helpers.NetworkUtils
import com.Renrivo.android.slitte.events.OnBackPressedEvent
import com.Renrivo.android.slitte.keyboard.KeyboardHeightProvider
import com.Renrivo.android.slitte.scanner.manager.QRCodeManager
import com.Renrivo.android.slitte.utils.events.EventBus
import com.Renrivo.android.slitte.web.ChaynsWebViewCallback
import com.Renrivo.android.slitte.web.WebDialogWrapper
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.renrivo.javaLogger.Log
import com.renrivo.loggerInterface.LogData
import java.io.IOException
import okhttp3.Call
import org.json.JSONObject
import android.text.TextUtils
import android.widget.ListView
import android.widget.ProgressBar
import androidx.cardview.widget.CardView
import com.Renrivo.android.chayns.api.models.Tapp
import com.Renrivo.android.slitte.fragments.ChaynsLocationFragment
import com.Renrivo.android.slitte.hotcards.AccordionLayout
import com.Renrivo.android.slitte.manager.TabManager
import com.Renrivo.android.slitte.web.ChaynsLocationWebView
import com.google.android.material.bottomnavigation.BottomNavigationView
import de.hdodenhof.circleimageview.CircleImageView
import java.util.Objects
import android.content.IntentFilter
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.os.CountDownTimer
import android.os.Looper
import android.webkit.WebView
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.Renrivo.android.chayns.calls.action.general.TobitLoginCall
import com.Renrivo.android.chayns.calls.data.TobitLoginResponse
import com.Renrivo.android.extensions.startServiceIntent
import com.Renrivo.android.helpers.initGravitySensor
import com.Renrivo.android.helpers.loadWaitCursor
import com.Renrivo.android.helpers.registerRotationSensor
import com.Renrivo.android.helpers.StaticMethods
import com.Renrivo.android.helpers.webdialog.WebDialogUtil
import com.Renrivo.android.slitte.adapters.FitsSystemWindowLayout
import com.Renrivo.android.slitte.manager.LoginManager
import com.Renrivo.android.slitte.manager.SettingsManager
import com.Renrivo.android.slitte.manager.SubTappManager
import com.Renrivo.android.slitte.navigation.NormalNavigationManager
import com.Renrivo.android.slitte.qrscanner.LocationAutoLoginHelper
import com.Renrivo.android.slitte.qrscanner.TransparencyBarcodeScannerDialog
import com.Renrivo.android.slitte.service.SlitteDataService
import com.Renrivo.android.slitte.util.FirebaseUtil
import com.Renrivo.android.slitte.util.TextStrings
import com.Renrivo.android.slitte.utils.Preferences
import com.Renrivo.android.slitte.web.ChaynsWebView
import com.Renrivo.android.utils.thread.TaskExecutor
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import android.speech.RecognizerIntent
import android.view.inputmethod.InputMethodManager
import androidx.core.app.ActivityCompat
import com.Renrivo.android.helpers.ShortcutBuilder
import com.Renrivo.android.helpers.unregisterRotationObserver
import com.Renrivo.android.slitte.service.AudioStreamService
import com.Renrivo.android.slitte.service.SingletonServiceManager
import com.Renrivo.android.slitte.web.call.ChaynsUIActionFactory
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.tasks.Task
import com.google.android.gms.wallet.AutoResolveHelper
import com.google.android.gms.wallet.PaymentData
import java.util.ArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.view.MotionEvent
import androidx.fragment.app.Fragment
import com.Renrivo.android.chayns.calls.action.general.OrientationListenerCall.Orientation
import com.Renrivo.android.chayns.calls.data.Gyroscope
import com.Renrivo.android.extensions.dpToPx
import com.Renrivo.android.helpers.NativeDialog
import com.Renrivo.android.helpers.unregisterGravitySensor
import com.Renrivo.android.slitte.events.OnNFCEvent
import kotlin.math.abs
import com.Renrivo.android.extensions.isDeviceRotationEnabled
import com.Renrivo.android.extensions.isSystemDarkMode
import com.Renrivo.android.slitte.manager.PermissionManager
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback
import com.example.paneltest.cameraPreview.ToggleItem
import com.example.paneltest.cameraPreview.ToggleItemRequirements

/**
 * Main activity. It is also the listener for page changes, tapp scrolling, activity results, ad
 * containers, sensor events and keyboard height, so all of those callbacks arrive on this one
 * instance.
 */
class SlitteActivity : BaseFragmentActivity(), BaseNavigationManager.OnPageChanged,
        OnTappScrollInterface, BaseFragmentActivity.IActivityResult, IChaynsWebView.AdContainerListener,
        SensorEventListener, KeyboardHeightObserver {
    companion object {
        /**
         * Holds the fully qualified class name, so renaming or moving the class changes every log
         * tag built from it.
         */
        val TAG: String = SlitteActivity::class.java.name

        /**
         * Request codes are how results get told apart when they come back. Keep this,
         * INPUT_FILE_REQUEST_CODE and INTENT_BLUETOOTH_ACTIVATED distinct from each other and from
         * any other code this activity starts with.
         */
        private const val REQUEST_CODE_START_SCREEN_RECORD = 1002
        const val INPUT_FILE_REQUEST_CODE = 16
        /**
         * These string values are the keys themselves. Changing one leaves anything already stored
         * or sent under the old string unreachable. Because they are const, callers compile the
         * value in and must be rebuilt after a change.
         */
        const val INTENT_CENTER_LOGO = "CENTER_LOGO"
        // Bundle keys
        const val BUNDLE_CUSTOM_DOMAIN = "BUNDLE_CUSTOM_DOMAIN"
        const val BUNDLE_INSTANCE_STATE_USERMODE = "BUNDLE_INSTANCE_STATE_USERMODE"
        const val BUNDLE_FORCE_SELECT_LOCATION = "BUNDLE_FORCE_SELECT_LOCATION"

        const val BUNDLE_STICKY_LOCATION = "BUNDLE_STICKY_LOCATION"

        /**
         * A key under which a value may outlive the app process, so its string must stay stable.
         */
        const val PREFERENCE_ASKED_FOR_NOTIFICATION_PERMISSION = "PREFERENCE_ASKED_FOR_NOTIFICATION_PERMISSION"
        const val BUNDLE_SHOW_ANIMATION_IN = "BUNDLE_SHOW_ANIMATION_IN"
        const val BUNDLE_SHOW_ANIMATION_OUT = "BUNDLE_SHOW_ANIMATION_OUT"
        const val BUNDLE_PREVENT_SWITCH = "BUNDLE_PREVENT_SWITCH"

        const val INTENT_BLUETOOTH_ACTIVATED = 15

        // Message Handler
        internal var UIHandler: Handler? = null

        /**
         * Lives in the companion, so once cleared it stays cleared for later instances in the same
         * process. It marks the first start of the process, unlike isFirstOnResume, which every
         * new instance starts as true.
         */
        private var isFirstStart = true
        private var loadingHandler: Handler? = null
        private var expireTokenActionHandler: Handler? = null
        private var offlineHandler: Handler? = null
        /**
         * Shared across instances, so a value set by one activity is read by the next one created.
         */
        private var shouldFinishOnNextDuplicateCreate: Boolean = false

        /**
         * A single slot for all instances. When two activities overlap, it refers to whichever one
         * assigned it last.
         */
        @JvmStatic
        @get:JvmName("instanceOrNull")
        var instance: SlitteActivity? = null
            private set
        private var BOTTOM_TAPPS = "BOTTOM_TAPPS"
        private var BOTTOM_TAPPS_LIST = "BOTTOM_TAPPS_LIST"
        private var BOTTOM_TAPPS_STYLE = "BOTTOM_TAPPS_STYLE"
        private var BOTTOM_SELECTED_TAPP = "BOTTOM_SELECTED_TAPP"
        private var MIN_NUMBER_BOTTOM_TAPPS = 4
        /**
         * Also a single shared flag. With overlapping instances the last write wins.
         */
        private var isRunning = false

        private const val INTENT_EXTRA_OPEN_TAB = "INTENT_EXTRA_OPEN_TAB"

        const val INTENT_ACTION_CHAYNS_PROTOCOL = "INTENT_ACTION_CHAYNS_PROTOCOL"
        const val INTENT_ACTION_DYNAMIC_LINK_PROTOCOL = "INTENT_ACTION_DYNAMIC_LINK_PROTOCOL"
        const val INTENT_ACTION_RELOAD_TAPP = "INTENT_ACTION_RELOAD_TAPP"
        const val FRAGMENT_TAG_INTERCOM = "FRAGMENT_TAG_INTERCOM"

        @JvmStatic
        fun getInstance(): SlitteActivity? {
            return instance
        }

        @JvmStatic
        fun runOnUI(runnable: Runnable) {
            // The handler is created lazily on the main looper. The runnable is always posted, so
            // even from the main thread it runs later, not inline.
            if (UIHandler == null) UIHandler = Handler(Looper.getMainLooper())
            UIHandler?.post(runnable)
        }

        @JvmStatic
        fun isFirstTabSelected(): Boolean {
            // True only when the tapp id held by TabManager equals SlitteApp.firstTappId.
            return TabManager.INSTANCE.currentTappId == SlitteApp.firstTappId
        }

        @JvmStatic
        fun finishOnNextDuplicateCreate() {
            // Only sets the flag; nothing is finished here.
            shouldFinishOnNextDuplicateCreate = true
        }
    }

    private var showNoSitesView = false

    var davidMenuCustomView: CustomBottomNavigationView? = null
    private var davidMenuParams: RelativeLayout.LayoutParams? = null
    var isDavidMenuVisible = false
    var davidMenuCurrentIndex = 0
    private var davidMenuLayout: LinearLayout? = null

    private var currentTimestamp: Long = 0
    private var bleServerCallback: Callback<Any>? = null
    private var mBounded = false
    private var bleServiceBounded = false
    private var bottomTabs: ArrayList<Tab>? = null
    private var currentBottomTabs: ArrayList<Tab>? = null
    private var moreBottomTabs: MoreBottomTabs? = null
    private var lastTapps: ArrayList<Int>? = null
    private var currentItem: MenuItem? = null
    var openScannerWithShortcut = false
    private var requestScreenRecordingStartCallback: ChaynsScreenRecordingFactory.ScreenRecordRequestStartCallback? = null

    private var externalUrl: String? = null
    private var marginAdded = false
    var mainLayoutAnimationDone = false

    private var headers: HashMap<String, String>? = null
    private var defaultIconStyle: SetBottomTappsCall.IconStyle? = null

    private var differentLocation = false
    private var isInitAnimFinished = false

    // sensor
    private var isSensorForLocation = false
    private var isFirstYValue = false
    private var initialCoverMotionX = 0f
    private var initialCoverMotionY = 0f
    private var orientation = OrientationListenerCall.Orientation.PORTRAIT
    private var screenOrientation = OrientationListenerCall.Orientation.PORTRAIT

    private var orientationListenerCallback: Callback<OrientationListenerCall.OrientationInfo>? = null
    private var orientationListenerSamplingRate = 0
    private var liveOrientationInfo = false
    private var oldActivityHeight = 0
    private var qrScannerTapps: ArrayList<Int>? = null

    // location callback
    private var geoLocationString: String? = null
    private var geoLocationCallback: GeolocationPermissions.Callback? = null
    private var footer: View? = null
    // page listener
    private var pageListenerTypes: ArrayList<Int>? = null
    private var pageChangeListenerResponse: PageChangeListenerCall.PageChangeListenerResponse? = null
    private var pageChangeListenerCallback: Callback<PageChangeListenerCall.PageChangeListenerResponse>? = null
    /**
     * Null means no tab id has been set, which is distinct from tab id 0.
     */
    private var intentTabId: Int? = null
    private var startedWithIntent = false

    // listener
    private var isSlidingQRScannerRegistered = false

    private var qrScannerJSONParam: Any? = null

    private var mFilePathCallback: ValueCallback<Array<Uri>>? = null
    private var mCameraPhotoPath: String? = null

    // location permission dialog
    private var permissions = ArrayList<String>()

    private var lastIntercomBundle: Bundle? = null

    private var lastBundle: Bundle? = null
    private var isResumed = false

    private var checkTutorial = false

    private var previousTabId = 0

    private var isNewConfig = false

    // Broadcast
    private var networkChangeBroadCast: NetworkStateChangedBroadcastReceiver? = null

    private var isKeyboardReOpen = false

    private var createChaynsSiteOnNextResumeBundle: Bundle? = null
    private var chaynsSiteViewCreated = false
    private var chaynsSiteColorMode: ColorManager.MODE? = null
    private var chaynsSiteViewInAnimation: Animation? = null
    private var chaynsDeRedirectAction: Runnable? = null

    /**
     * A registered ContentObserver keeps receiving changes until it is unregistered with the same
     * instance, so this reference is needed to unregister it.
     */
    private var rotationObserver: ContentObserver? = null
    private var _colorMode: String? = null

    private var alAllTabs: ArrayList<TabGroup>? = null
    private var uploadMessage: ValueCallback<Uri>? = null
    private var uploadImageUri: Uri? = null

    private var permissionLocationDialogShowing = false
    private var pushTabId = 0
    private var pushUrlParam: String? = null
    private var noPushNotification = false

    private var wasMultiWindow = false

    private var chaynsLogoApng : APNGDrawable? = null
    private var chaynsAPNGAnimationStarted = false
    private var animationStarted = false

    private var keyboardHeight = 0

    private var bottomMarginValueAnimator : ValueAnimator? = null

    // OkHttpClient to download the chayns site design
    private val mOkChaynsSiteDesignClient: OkHttpClient = OkHttpClient()
    private var mNotSitesViewTappId: Int = 0
    /**
     * The list holds the fragments weakly, so they can be collected while still listed. Every
     * get() may return null and must be checked.
     */
    private val fragList: List<WeakReference<NewURLFragment>>

    private var preLoadPageCheck: ArrayList<Int>? = null
    private var chaynsSiteBundle: Bundle? = null

    private var renewTokenRunnable: Runnable? = null

    private var isFirstOnResume = true
    private var keyboardHeightInDp: Int = 0
    /**
     * Nullable so that "nothing recorded yet" stays distinct from a recorded height of 0.
     */
    private var lastKeyBoardHeight: Int? = null
    private var lastKeyBoardOrientation: Int? = null
    private var isKeyboardOpen = false
    private var centerIcon: ImageView? = null
    private var centerIconDrawable: Bitmap? = null

    private var headerSelectedTabId: Int? = null
    private var oldShow = false

    // header and error views
    private var additionParam: String? = null
    private var anim: Animation? = null
    private var animLeftMargin = 0
    private var animTopMargin = 0
    private var errorBorder: View? = null
    private var errorContent: RelativeLayout? = null
    private var errorContentText: TextView? = null
    private var forceSelectLocation = false
    private var headerAnimation: ValueAnimator? = null
    var headerBorderAnimation: ValueAnimator? = null
    private var headerErrorIconColor = 0
    private var headerLogo: ImageView? = null
    private var ivError: IconView? = null
    private var login = false
    private var outStandingTappSelectEvent: OnSelectTapEvent? = null
    private var processIntentAsync = false
    private var profileImageContainer: LinearLayout? = null
    private var queryBuilder: String? = null
    private var restartHeaderAnimation = false
    private var rlBottomNavigationViewContainer: RelativeLayout? = null
    private var rlHeaderContainer: RelativeLayout? = null
    var rlHeaderContainerBorder: View? = null
    private var screenshot: ImageView? = null
    private var shadowBackground: ImageView? = null
    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException, so anything
     * that runs before assignment must not touch it.
     */
    lateinit var shareExtensionManager: ShareExtensionManager
    private var tappsChanged = false
    private var timeOnCreate: Long = 0
    private var tvHeader: TextView? = null
    private var tvHeaderName: TextView? = null

    internal var isFirstImageShown = true
    private var isFirstLogoShown = true
    var currentQrCode: String? = null
    lateinit var slidingUpPanelLayout: SlidingUpPanelLayout
    var nListViewAdapter: NLevelAdapter? = null
    var accountsMenu: AccountsMenu? = null
    var isAccountSwitched = false
    var davidBadges: String = ""

    var locationColorMode: ColorManager.MODE = ColorManager.MODE.LIGHT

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
                if (response.code == 200) {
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
    private val vSnackbarContainer by bind<View>(R.id.vSnackbarContainer)
    private val drawerBackground by bind<View>(R.id.drawer_background)
    private val rlBottomNavigationView by bind<View>(R.id.rlBottomNavigationView)
    private val rlFragmentContainer by bind<View>(R.id.rlFragmentContainer)
    internal val rlMainContent by bind<RelativeLayout>(R.id.rlMainContent)
    private val rlChaynsContent by bind<View>(R.id.rlChaynsContent)
    private val rlMenuContent by bind<View>(R.id.rlMenuContent)
    private val rlTempBackground by bind<View>(R.id.backgroundContainer)
    internal val panelContainer by bind<RelativeLayout>(R.id.rlPanelContainer)
    val cvHeaderTextBackground by bind<View>(R.id.cvHeaderTextBackground)
    val alHotCards by bind<AccordionLayout>(R.id.alHotCards)
    private val tabsListView by bind<ListView>(R.id.tabs_listview)
    private val ivChaynsLogo by bind<View>(R.id.chayns_logo)
    private val profileImage by bind<ImageView>(R.id.profileImage)
    internal val bottomNavigationView by bind<BottomNavigationView>(R.id.bottom_navigation)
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
            instance?.showHideErrorHeader(!NetworkUtils.isNetworkAvailable())
            offlineHandler?.postDelayed(this, offlineInterval)
        }
    }

    // Teil 1: Variablen, Initialzierung, Getter und Setter etc
    var screenBlinkManager: ScreenBlinkManager? = null

    var preLoadPagesStatus: HashMap<Int, Boolean> = HashMap()

    /**
     * Fetched from the singleton on every access rather than cached here.
     */
    val navigationManager: BaseNavigationManager
        get() = BaseNavigationManager.getInstance()

    /**
     * Tapp ids are read from integer resources on each access.
     */
    val smartClientTappId: Int
        get() = resources.getInteger(R.integer.david3_tappid)

    val cardsTappId: Int
        get() = resources.getInteger(R.integer.chayns_cards_tappid)

    val calendarTappId : Int
        get() = resources.getInteger(R.integer.calendar_tappid)

    /**
     * Falls back to -1 when nothing is stored or the stored value can't be parsed. The value may
     * be a JSON string, such as "\"42\"", or a bare number such as "42"; both give 42.
     */
    private val selectedTappPref: Int
        get() {
            var startTappId = -1
            try {
                val gson = Gson()
                val settings = getSharedPreferences(BOTTOM_TAPPS, 0)
                val json = settings.getString(BOTTOM_SELECTED_TAPP, null)
                if (TextUtils.isEmpty(json))
                    return -1
                if (isJSONValid(json!!)) {
                    val type =
                        object : TypeToken<String>() {
                        }.type
                    // A JSON null makes requireNonNull throw, and a non-numeric string makes
                    // parseInt throw. Both are caught below, so -1 is returned.
                    val startTappStr = Objects.requireNonNull(gson.fromJson<String>(json, type))
                    startTappId = Integer.parseInt(startTappStr)
                } else {
                    // Taken when isJSONValid rejects the text; toInt throws NumberFormatException
                    // for non-numeric text, which also ends in -1.
                    startTappId = json.toInt()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return startTappId
        }

    //region setter/getter
    val lastSelectedTappId: Int
        get() = navigationManager.lastSelectedTappId

    var chaynsSiteViewColor: String? = null
    var pushUrl: String? = null
    var currentSiteId: String? = null
    var lastVisitedUrl: String? = null

    // -200 and 0 are ids without an own tab entry
    internal val currentTabName: String?
        get() {
            val currentTappId = navigationManager.currentTappId
            return if (currentTappId == -200 || currentTappId == 0) {
                null
            } else TabManager.INSTANCE.getTapp(currentTappId)?.name
        }
    //endregion

    private fun getBottomTappsPref(): ArrayList<Tapp>? {
        // Gson returns null when no list is stored, so callers must handle null. Malformed stored
        // JSON is not caught here and throws.
        return Gson().fromJson<ArrayList<Tapp>>(getSharedPreferences(BOTTOM_TAPPS, Context.MODE_PRIVATE).getString(BOTTOM_TAPPS_LIST, null), object : TypeToken<ArrayList<Tapp>>() {

        }.type)
    }

    var scanBleCallback: Callback<Int>? = null

    var scanWifiCallback: Callback<Any>? = null

    var connectWifiBleCallback: Callback<Any>? = null

    // Teil 3: Views und PanelSlide etc

    var ivChaynsLogoBackground: View? = null

    var customBottomNavigationView: CustomBottomNavigationView? = null

    var chaynsCodesWebView: ChaynsCodesWebView? = null

    var isLandscape: Boolean = false

    var showLocationOutAnimation = true
    /**
     * Value for saving the last activity lifecycle state
     */
    var activityPaused: Boolean = false
    var isScreenSmall: Boolean = false
    var isAnimating: Boolean = false
    /**
     * Tells if internet connection is avilable
     */
    var isNetworkConnected: Boolean = false

    /**
     * Tells if the chayns location web view is shown
     */
    val isChaynsSiteViewVisible: Boolean
        get() {
            // True only when the location fragment exists, its web view is VISIBLE and the
            // fragment itself reports isVisible.
            val chaynsLocationFragment: ChaynsLocationFragment? = navigationManager.chaynsLocationFragment
            if (chaynsLocationFragment != null) {
                val webView: ChaynsLocationWebView? = chaynsLocationFragment.webView
                if (webView != null && webView.visibility == View.VISIBLE) {
                    return navigationManager.chaynsLocationFragment?.isVisible == true
                }
            }
            return false
        }

    var showNetworkError: Boolean = false
    /**
     * A flag indicating if an error page should be shown to the user. No error page will be shown
     * if this value is set to TRUE
     */
    var preventShowError: Boolean = false

    var wasLocationTokenExpired: Boolean = false
    var wasIntercomTokenExpired: Boolean = false
    var wasChaynsSVCTokenExpired: Boolean = false
    var wasSmartClientTokenExpired: Boolean = false

    /**
     * Tells if the smart client tapp is visible
     *
     * @return TRUE when shown
     */
    val isSmartClientVisible: Boolean
        get() {
            // False when the smart client fragment was never created, not only when it is hidden.
            val fragment = navigationManager.getFragmentById(smartClientTappId)
            return fragment != null && !fragment.isHidden
        }

    var bleConnectionStatus: Int = 0

    // misc
    lateinit var cameraPreview: CameraPreview

    override fun onCreate(savedInstanceState: Bundle?) {
        // a previous instance that is still alive is closed when a duplicate gets created
        if (shouldFinishOnNextDuplicateCreate) {
            instance?.finish()
        }
        // The flag is reset on every create, so a later create only finishes the earlier instance
        // if the flag is set again in between.
        shouldFinishOnNextDuplicateCreate = false
        super.onCreate(savedInstanceState)
        isLandscape = displayHelper.isLandScape
        SlitteApp.setAppFromBackground(false)

        LocationAutoLoginHelper.preload(this)

        FirebaseUtil.enableCrashlytics(true)
        FirebaseUtil.enableMessaging(true)

        shareExtensionManager = ShareExtensionManager(this)

        timeOnCreate = System.currentTimeMillis()
        object : CountDownTimer(5000L, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
            }

            override fun onFinish() {
            }
        }.start()

        processIntentAsync = true

        // Set only after any earlier instance was finished above, so the static field always ends
        // up pointing at this newest instance.
        instance = this

        shareExtensionManager.enableActivityAlias(ShareExtensionManager.ShareDestinations.DEFAULT)
        shareExtensionManager.enableActivityAlias(ShareExtensionManager.ShareDestinations.INTERCOM)

        if (Preferences.getPreference(this, "PREF_DAVID3_AVAILABLE", false)) {
            shareExtensionManager.enableActivityAlias(ShareExtensionManager.ShareDestinations.DAVID3)
        }

        setActivityResultInterface(this)

        setCookies()

        initGravitySensor(this)

        rotationObserver =  registerRotationSensor(this)

        Preferences.setPreference(SlitteApp.getAppContext(), "PREFERENCES_FIRST_START_TOKEN_REFRESH", true)

        alAllTabs = TabManager.INSTANCE.getTabGroups()
        lastTapps = ArrayList()
        // Must come before the findViewById calls and before navigationManager.init, which both
        // need views from this layout.
        setContentView(R.layout.activity_main_normal)
        // Tied to this activity's lifecycle, so the dispatcher drops the callback when the
        // activity is destroyed.
        onBackPressedDispatcher.addCallback(this, onBackPressedCallback)
        initializeScanner()

        // All three handlers use the main looper, so work posted to them runs on the UI thread
        // whichever thread posts it.
        UIHandler = Handler(Looper.getMainLooper())
        loadingHandler = Handler(Looper.getMainLooper())
        offlineHandler = Handler(Looper.getMainLooper())
        offlineHandler?.post(runnable)

        if (navigationManager is NormalNavigationManager) {
            (navigationManager as NormalNavigationManager?)!!.clearInstance()
        }

        navigationManager!!.init(this, R.id.rlFragmentContainer, this)

        pbSlitteActivity = findViewById(R.id.pbSlitteActivity)
        rlWaitCursor = findViewById(R.id.rlWaitCursor)
        rlIncognitoWaitCursor = findViewById(R.id.rlIncognitoWaitCursor)

        val rootLayout = findViewById<View>(R.id.rlRoot) as FitsSystemWindowLayout?
        rootLayout?.post { keyboardHeightProvider.start() }
        rootLayout?.let { ViewCompat.setOnApplyWindowInsetsListener(it) { v, windowInsets ->
            v.setBackgroundColor(ColorManager.getINSTANCE().tappBackground)
            SlitteApp.setSystemBarTexColorDependingOnColor(this, ColorManager.getINSTANCE().tappBackground)
            // Asking for several types returns, per side, the largest inset among them. With a 48
            // px navigation bar and a 300 px keyboard the bottom is 300, and with a 56 px bottom
            // bar the padding becomes 244.
            val systemBarsAndCutout = windowInsets.getInsets(
                WindowInsetsCompat.Type.systemBars()
                        or WindowInsetsCompat.Type.displayCutout()
                        or WindowInsetsCompat.Type.ime()
            )
            val ime = windowInsets.getInsets(WindowInsetsCompat.Type.ime())
            val bottomBarHeight = resources.getDimensionPixelSize(R.dimen.bottom_navigation_height)
            // while the keyboard is open the bottom navigation height is left out of the padding
            v.setPadding(
                systemBarsAndCutout.left,
                systemBarsAndCutout.top,
                systemBarsAndCutout.right,
                systemBarsAndCutout.bottom - (if (ime.bottom > 0) bottomBarHeight else 0)
            )
            // the insets are consumed here, children get none
            WindowInsetsCompat.Builder(windowInsets)
                .setInsets(
                    WindowInsetsCompat.Type.displayCutout(),
                    Insets.NONE
                )
                .setInsets(
                    WindowInsetsCompat.Type.systemBars(),
                    Insets.NONE
                )
                .setInsets(
                    WindowInsetsCompat.Type.ime(),
                    Insets.NONE
                ).build()
        } }

        loadWaitCursor(this, pbSlitteActivity)

        networkChangeBroadCast = NetworkStateChangedBroadcastReceiver()
        // CONNECTIVITY_ACTION is registered at runtime because newer Android versions only deliver
        // it to receivers registered this way.
        registerReceiver(
            networkChangeBroadCast,
            IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
        )

        setContainerBackground()
        rlFragmentContainer.setBackgroundColor(ColorManager.getINSTANCE().tappBackground)
        isFirstStart = true
        loadTabs(true)
        setupBottomNavigationView()
        updateFooter()
        tabsListView.setOverScrollMode(View.OVER_SCROLL_NEVER)
        tabsListView.setSelector(ColorDrawable(Color.parseColor("#555555")))

        // The sub-tapp check runs off the main thread, so onCreate does not wait for it.
        TaskExecutor.executeAsynchronous(Runnable { SubTappManager.getINSTANCE().checkSubTapps(true) })

        rlMenuContent.setBackgroundColor(ColorManager.getINSTANCE().tappBackground)
        rlMainContent.setBackgroundColor(ColorManager.getINSTANCE().tappBackground)

        rlBottomNavigationViewContainer = findViewById(R.id.rlBottomNavigationViewContainer)

        // With no intent, the action is "" and the authority null. Both count as empty, so the
        // main layout still animates.
        val action = if (intent != null) intent.action else ""
        val authority = if (intent != null) intent.data?.authority ?: "" else null
        // The main layout is not animated when the app was opened through the chayns protocol, a
        // notification splash, or a "selectlocation" link (matched ignoring case).
        if (TextUtils.isEmpty(action) || !(action == "INTENT_ACTION_CHAYNS_PROTOCOL" || action == "com.Renrivo.android.slitte.SPLASH_INTENT_NOTIFICATION")) {
            if (TextUtils.isEmpty(authority) || !authority.equals("selectlocation", ignoreCase = true)) {
                animateMainLayout()
            }
        }

        setupChaynsSiteAnimations()

        checkReloadTapp()

        getTappPreload()

        initLocationApp()

        // Result callbacks must be registered before the activity is started, which is why this is
        // done in onCreate. The dialog appears only when the permission is denied.
        this.registerForActivityResult(ActivityResultContracts.RequestPermission()) {
            if (!it) {
                WebDialogUtil.createConfirmWebDialog(
                    this,
                    "",
                    "Please grant Notification permission from App Settings",
                    TextStrings.PermissionDisclosure.acceptBtn,
                    TextStrings.PermissionDisclosure.skipBtn,
                    ConfirmPermissionCallback(this),
                    null)
            }
        }
    }

    override fun onRestart() {
        Log.v(TAG, "onRestart")
        super.onRestart()
        try {
            // Registration is retried here and again in onResume. A failure is only logged and
            // does not stop the restart.
            EventBus.getInstance().register(this)
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e(TAG, "onRestart", LogData().add("ex_message", e.message))
        }
        navigationManager.onRestart()
    }

    override fun onStart() {
        Log.v(TAG, "onStart")
        super.onStart()
        Log.flush()
        LoginManager.getInstance().registerTracker()
    }

    /**
     * Every open web view with a pending RECONFIRMLOGIN callback receives the success response
     * once. The callback is removed afterwards so it cannot fire twice. Then the login activity is
     * closed.
     */
    fun sendConfirmLogin(accessToken: String) {
        val response = TobitLoginResponse(TobitLoginCall.STATES.SUCCESS, accessToken)
        for (fragment in navigationManager.allFragments) {
            if (fragment is NewURLFragment) {
                val webView: ChaynsWebView? = fragment.webView
                if (webView != null && webView.chaynsWebView.hasCallback(ChaynsWebViewCallback.RECONFIRMLOGIN)) {
                    val callback = webView.chaynsWebView.getCallback(ChaynsWebViewCallback.RECONFIRMLOGIN)
                    callback?.callback(response)
                    webView.chaynsWebView.removeCallback(ChaynsWebViewCallback.RECONFIRMLOGIN)
                }
                // Skips the ChaynsLocationFragment check for a fragment already handled.
                continue
            }
            if (fragment is ChaynsLocationFragment) {
                val webView: ChaynsLocationWebView? = fragment.webView
                if (webView != null && webView.chaynsWebView.hasCallback(ChaynsWebViewCallback.RECONFIRMLOGIN)) {
                    val callback = webView.chaynsWebView.getCallback(ChaynsWebViewCallback.RECONFIRMLOGIN)
                    callback?.callback(response)
                    webView.chaynsWebView.removeCallback(ChaynsWebViewCallback.RECONFIRMLOGIN)
                }
            }
        }
        TobitLoginActivity.instance?.finish()
    }

    public override fun onResume() {
        if (intent?.getBooleanExtra("RESUME_FROM_THREADS", false) == true) {
            // The transition override is applied before super.onResume so the return from threads
            // uses the thread slide animation.
            overridePendingTransition(R.anim.thread_slide_in_from_left, R.anim.thread_slide_out_to_right)
            renewTokenActions()
        }
        Log.v(TAG, "onResume")
        // Evaluated before super.onResume runs, so it sees the foreground time as it was when this
        // method was entered.
        val recentlyForegrounded = !StaticMethods.isTimeout(SlitteApp.lastTimeAppForegrounded, 500L)
        super.onResume()
        SlitteApp.setSystemBarTexColorDependingOnColor(this, ColorManager.getINSTANCE().tappBackground)
        ensureLogin()
        keyboardHeightProvider.setKeyboardHeightObserver(this)
        isResumed = true
        moreBottomTabs?.onResume()
        try {
            // with forced login the suffixes are only requested for a logged in user
            if (SettingsManager.getINSTANCE(this).isForceLogin) {
                if (LoginManager.getInstance().isLoggedIn) {
                    SlitteApp.getAppContext()?.startServiceIntent(
                        SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.Suffixes)
                    )
                }
            } else {
                SlitteApp.getAppContext()?.startServiceIntent(
                    SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.Suffixes)
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        loadTabs(true)
        setStatusBarColor()
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS) {
            SlitteApp.googleApiClient?.connect()
        }
        try {
            EventBus.getInstance().register(this)
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e(TAG, e, "onResume ex 2")
        }
        EventBus.getNotificationInstance().register(this)
        activityPaused = false
        // cameraPreview is lateinit and may not be set yet. A missing token is passed as an empty
        // string.
        if (::cameraPreview.isInitialized) {
            cameraPreview.onUserChanged(LoginManager.getInstance().currentToken ?: "")
        }
        try {
            if (SlitteApp.isDebug()) {
                WebView.setWebContentsDebuggingEnabled(
                    Preferences.getPreference(SlitteApp.getAppContext(), "PREF_WEBVIEW_DEBUGGING", true)
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e(TAG, "onResume ex 3", LogData().add("ex_message", e.message))
        }
        val resumeIntent = intent
        val action = resumeIntent?.action
        // The extra is removed once read, so a later resume with the same intent does not select
        // the tapp again. The default 0 is never used because hasExtra is checked first.
        if (resumeIntent != null && resumeIntent.hasExtra("PREF_LAST_SELECTED_TAPP")) {
            val tappId = resumeIntent.getIntExtra("PREF_LAST_SELECTED_TAPP", 0)
            intent.removeExtra("PREF_LAST_SELECTED_TAPP")
            onSelectTabEvent(OnSelectTapEvent(tappId, null, OnSelectTapEvent.TapEventType.TAPPID, false))
        }
        handleOnResumeAction(resumeIntent, action)
        // A dynamic link stored by the splash screen is handled once.
        val dynamicLink: String? = Preferences.getPreference(this, "PREF_DYNAMIC_LINK_PARAM", null)
        if (dynamicLink != null) {
            Preferences.setPreference(this, "PREF_DYNAMIC_LINK_PARAM", null)
            val linkIntent = Intent(INTENT_ACTION_DYNAMIC_LINK_PROTOCOL, Uri.parse(dynamicLink))
            handleOnResumeAction(linkIntent, linkIntent.action)
        }
        handleKeyboardOpened()
        if (createChaynsSiteOnNextResumeBundle != null) {
            handleLocationFragment(createChaynsSiteOnNextResumeBundle!!)
        }
        try {
            val firstOnResume = isFirstOnResume
            // Beacons are collected on the first resume with argument 1000, or with null on a
            // resume shortly after the app was foregrounded.
            if (firstOnResume || recentlyForegrounded) {
                startCollectingBeacons(if (firstOnResume) 1000 else null)
            }
        } catch (e: Exception) {
            Log.w(TAG, e, "error in startCollectingBeacons()")
        }
        TransparencyBarcodeScannerDialog.instance?.restartStashedPreview()
        // Cleared only at the end, so every check above still treats this call as the first
        // resume.
        isFirstOnResume = false
    }

    override fun onPostResume() {
        super.onPostResume()
        // A tab selection received while the activity was not resumed is replayed here.
        outStandingTappSelectEvent?.let {
            onSelectTabEvent(it)
        }
        if (tappsChanged) {
            // The tab-change refresh is delayed by 500 ms. The flag is reset at once, so one
            // change posts one refresh.
            UIHandler?.postDelayed({
                onTabsChangedEvent(null)
            }, 500L)
            tappsChanged = false
        }
    }

    override fun onPause() {
        Log.v(TAG, "onPause")
        isResumed = false

        // The keyboard height observer is detached while paused.
        this.keyboardHeightProvider.setKeyboardHeightObserver(null)

        if (this.showNoSitesView) {
            // apply = false keeps the flag set without applying the view change during pause.
            this.setShowNoSitesView(value = true, apply = false)
        }

        if (this.isInMultiWindowMode) {
            // The flag records that the activity was paused in multi-window mode.
            this.wasMultiWindow = true
            // Close keyboard
            val view: View = this.window.decorView.findViewById(android.R.id.content)
            // "input_method" is the value of Context.INPUT_METHOD_SERVICE.
            val inputMethodManager = (view.context.getSystemService("input_method")) as? InputMethodManager
            inputMethodManager?.hideSoftInputFromWindow(view.windowToken, 0)
        }

        this.shareExtensionManager.removeLastSavedAttachments()

        super.onPause()
        // A failed unregister is only printed, so the rest of onPause still runs.
        try {
            EventBus.getNotificationInstance().unregister(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        this.activityPaused = true
        SlitteApp.setAppFromBackground(true)
    }

    override fun onStop() {
        Log.v(TAG, "onStop")
        super.onStop()

        if (this.slidingUpPanelLayout != null) {
            this.closeSlidingQRScanner()
        }
        // The lateinit preview may never have been assigned, so it is checked before use.
        if (this::cameraPreview.isInitialized) {
            this.cameraPreview.stopCamera()
        }

        this.isResumed = false
        this.renewTokenActions()
        this.onWentToBackground()

        this.navigationManager.onStop()
        val settingsManager = SettingsManager.getINSTANCE(this)
        // The app flag is created unless login is forced and the user is not logged in.
        if (!settingsManager.isForceLogin || LoginManager.getInstance().isLoggedIn) {
            ShortcutBuilder.createAppFlag()
        }

        // stopAppTask runs on the Default dispatcher, off the main thread.
        CoroutineScope(Dispatchers.Default).launch {
            stopAppTask()
        }
        SlitteApp.setAppFromBackground(true)
        // Called with false, and only when a callback was stored.
        this.bleServerCallback?.let {
            this.bleServer(false, it)
        }
        TransparencyBarcodeScannerDialog.getInstance()?.let { instance ->
            if (instance.isCameraStarted) {
                TransparencyBarcodeScannerDialog.getInstance()?.stopCameraPreview()
                TransparencyBarcodeScannerDialog.getInstance()?.stashCameraPreview(true)
            }
        }
    }

    override fun onDestroy() {
        Log.v(TAG, "onDestroy")
        this.keyboardHeightProvider.close()
        offlineHandler?.removeCallbacks(runnable)
        this.isResumed = false
        SlitteApp.setAppFromBackground(false)
        val googleApiClient = SlitteApp.getGoogleApiClient()
        googleApiClient?.disconnect()
        this.accountsMenu = null

        this.rotationObserver?.let {
            unregisterRotationObserver(this, it)
        }

        // A failure in super.onDestroy is only printed, so the cleanup below still runs.
        try {
            super.onDestroy()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        if (this::cameraPreview.isInitialized) {
            this.cameraPreview.cleanUp()
        }

        try {
            // Fragments already collected through their weak references are skipped.
            for (reference in this.fragList) {
                val fragment: NewURLFragment? = reference.get()
                if (fragment != null) {
                    val webView = fragment.getWebView()
                    if (webView != null) {
                        clearWebView(webView)
                    }
                }
            }
            this.chaynsCodesWebView?.let { webView ->
                clearWebView(webView)
            }

            this.navigationManager.onDestroy()
            this.navigationManager.clearAllFragments()
            IntercomThreadActivity.getInstance()?.finish()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        this.networkChangeBroadCast?.let {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered. That is caught here.
            try {
                this.unregisterReceiver(it)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        try {
            EventBus.getInstance().unregister(this)
        } catch (e: Exception) {
            e.printStackTrace()
            Log.v(TAG, "onDestroy", LogData().add("ex_message", e.message))
        }
        // If a stream is playing, the service receives the STOP_STREAM action rather than being
        // left running.
        if (SlitteApp.isPlayStream()) {
            val notificationIntent = Intent(this, AudioStreamService::class.java)
            notificationIntent.action = "com.Renrivo.android.slitte.STOP_STREAM"
            startService(notificationIntent)
            SingletonServiceManager.setAudioStreamService(true)
        }
        LoginManager.getInstance().stopTracking()

        WebDialogWrapper.getInstance()?.resetWebDialogs()
    }

    fun sendCommunicationCallback(result: String) {
        // Same routing as in onActivityResult: the location web view takes the result only while
        // it is shown.
        val locationWebView = if (navigationManager.chaynsLocationFragment != null) navigationManager.chaynsLocationFragment?.webView else null
        if (locationWebView == null || !navigationManager.isShowLocation) {
            val currentFragment = navigationManager.currentFragment
            if (currentFragment is NewURLFragment) {
                val webView = currentFragment.getWebView()
                if (webView != null) {
                    webView.closeCommunicationViewFired(result)
                }
            }
        } else {
            locationWebView.closeCommunicationViewFired(result)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Log.v(
            TAG,
            "onActivityResult",
            LogData().add("requestCode", requestCode).add("resultCode", resultCode)
        )

        // Screen-recording results return before super.onActivityResult, so neither the base class
        // nor the later branches ever see request code 1002.
        if (requestCode == 1002) {
            if (this.requestScreenRecordingStartCallback != null) {
                try {
                    try {
                        this.requestScreenRecordingStartCallback?.onResult(resultCode, data)
                    } catch (e: Exception) {
                        Log.w(TAG, e, "exception in requestScreenRecordingPermissionCallback")
                    }
                } finally {
                    // Cleared in finally, so the callback fires at most once, even when onResult
                    // throws.
                    this.requestScreenRecordingStartCallback = null
                }
            }
            return
        }

        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == ChaynsUIActionFactory.INTERNAL_URL_CLOSE_RESULT && data != null) {
            val result: String? = data.extras?.getString("BUNDLE_RESULT_OBJECT")
            val locationWebView = navigationManager.chaynsLocationFragment?.webView

            // The location web view gets the result only when it exists and is showing. Otherwise
            // it goes to the current fragment, if that is a NewURLFragment.
            if (locationWebView == null || !navigationManager.isShowLocation) {
                val currentFragment = navigationManager.currentFragment
                if (currentFragment is NewURLFragment) {
                    val webView = currentFragment.getWebView()
                    if (webView != null) {
                        webView.closeInternalFired(result)
                    }
                }
            } else {
                locationWebView.closeInternalFired(result)
            }
        }
        if (requestCode == 4) {
            // Request code 4 is answered only while an upload callback is pending. It always
            // returns early, so handleSelectFileActivityResult never runs for it.
            val valueCallback = this.uploadMessage ?: return
            // With no result intent, the stored uploadImageUri stands in as the result.
            val result = if (data == null) this.uploadImageUri else data.data
            // -1 is Activity.RESULT_OK. Any other result code delivers null.
            valueCallback.onReceiveValue(if (resultCode == -1) result else null)
            this.uploadMessage = null
            return
        } else {
            // Any other request code answers a pending upload callback with null, so it is not
            // left unanswered.
            this.uploadMessage?.onReceiveValue(null)
            this.uploadMessage = null

            if (requestCode == CameraPreview.requestImageCapture) {
                val locationWebView = navigationManager.chaynsLocationFragment?.webView
                if (locationWebView == null || !navigationManager.isShowLocation) {
                    this.navigationManager.onActivityResult(data, qrScannerJSONParam)
                    // The scanner parameter is used for one result only.
                    qrScannerJSONParam = null
                } else {
                    // A missing extra is reported as a null QR result.
                    if (data == null || !data.hasExtra(CameraPreview.intentQrCodeResult)) {
                        locationWebView.fireQRCodeResult(null, null)
                    } else {
                        data.extras?.getString(CameraPreview.intentQrCodeResult)?.let {
                            locationWebView.fireQRCodeResult(it, null)
                        }
                    }
                }
            }
            if (requestCode == 684) {
                val currentFragment = navigationManager.currentFragment
                val matches: ArrayList<String>?
                if (resultCode == -1 && data != null) {
                    matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)
                    if (currentFragment is NewURLFragment) {
                        currentFragment.webView?.fireSpeechToTextCallback(matches)
                    }
                } else {
                    if (currentFragment != null && currentFragment is NewURLFragment) {
                        currentFragment.webView?.fireSpeechToTextCallback(null)
                    }
                }
            }

            if (requestCode == 31245) {
                val locationWebView = navigationManager.chaynsLocationFragment?.webView
                var webView: IChaynsWebView? = null
                if (locationWebView == null || !navigationManager.isShowLocation) {
                    val currentFragment = navigationManager.currentFragment
                    if (currentFragment is NewURLFragment) {
                        webView = currentFragment.webView?.chaynsWebView
                    }
                } else {
                    webView = locationWebView.chaynsWebView
                }

                // Nothing happens unless the web view registered a Google Pay callback. Result
                // codes other than the three below are ignored.
                if (webView?.hasCallback(ChaynsWebViewCallback.GOOGLEPAY_PAYMENT_REQUEST) == true) {
                    when (resultCode) {
                        Activity.RESULT_CANCELED -> {
                            webView.getCallback(ChaynsWebViewCallback.GOOGLEPAY_PAYMENT_REQUEST).callback(null)
                        }
                        Activity.RESULT_OK -> {
                            val paymentData = PaymentData.getFromIntent(data!!)
                            webView.getCallback(ChaynsWebViewCallback.GOOGLEPAY_PAYMENT_REQUEST).callback(paymentData)
                        }
                        AutoResolveHelper.RESULT_ERROR -> {
                            webView.getCallback(ChaynsWebViewCallback.GOOGLEPAY_PAYMENT_REQUEST).callback(null)
                        }
                    }
                }
            }
        }

        if (requestCode == 5) {
            val locationWebView = navigationManager.chaynsLocationFragment?.webView
            if (ActivityCompat.checkSelfPermission(
                    this,
                    Manifest.permission.ACCESS_FINE_LOCATION
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                // retain is false, so this answer is not remembered for the origin.
                geoLocationCallback?.invoke(geoLocationString, true, false)
            } else {
                // When permission is granted but no location web view exists, the callback is not
                // invoked.
                if (locationWebView != null) {
                    geoLocationCallback?.invoke(geoLocationString, true, true)
                }
            }
        }

        if (requestCode == TobitLoginActivity.GOOGLE_RESULTCODE) {
            val task: Task<GoogleSignInAccount> =
                GoogleSignIn.getSignedInAccountFromIntent(data)
            handleSignInResult(task)
        }
        // Runs for every request code except 1002 and 4, which return earlier.
        this.handleSelectFileActivityResult(requestCode, resultCode, data)
    }

    private var lastTappParams: String? = null

    override fun onPageChanged(
        current: Fragment?,
        last: Fragment?,
        currentTappId: Int,
        lastTappId: Int,
    ) {
        SlitteApp.currentTappId = currentTappId

        hideWaitCursor()

        // -2: screen orientation not set
        if (SlitteApp.currentScreenOrientation != -2) {
            SlitteApp.setCurrentScreenOrientation(this, -2)
        }

        recalculateFABMargin()

        // A change of tapp id always counts as a URL change; with the same id, differing web view
        // URLs count too.
        var isUrlChange = currentTappId != lastTappId

        val currentParams = SlitteApp.getTappURLParam(currentTappId) ?: ""

        if (!isUrlChange && current is NewURLFragment && last is NewURLFragment) {
            val currentWebView = current.webView
            val lastWebView = last.webView

            if (currentWebView != null && lastWebView != null) {
                val currentUrl = currentWebView.url
                val lastUrl = lastWebView.url

                // A null current URL keeps the result of the id comparison.
                if (currentUrl != null) isUrlChange = currentUrl != lastUrl
            }
        }

        if (last is NewURLFragment) {
            if (isUrlChange) {
                last.webView?.chaynsWebView?.tappVisibilityChanged()
            }

            // Live geolocation is stopped and its callback removed when leaving the page.
            if (last.webView?.chaynsWebView?.isGPSScanning() == true) {
                last.webView?.chaynsWebView?.stopLiveGeoLocation()
                last.webView?.chaynsWebView?.removeCallback(ChaynsWebViewCallback.GEO_LOCATION)
            }

            last.webView?.chaynsWebView?.removeCallback(ChaynsWebViewCallback.BLUETOOTH)

            // The NFC-off event is only posted when the page being left had NFC enabled.
            if (last.webView?.isNFCEnabled() == true) {
                EventBus.getInstance().post(OnNFCEvent(false))
            }
        }

        if (current is NewURLFragment) {
            current.resizeHeaderFragment(isScreenSmall)
            current.onVisible()

            // Without a web view nothing below can run, so the error is logged, the app restarts
            // and the method returns.
            if (current.webView == null) {
                Log.e(TAG, IllegalArgumentException("Webview can not be null in onPageChanged."), "Webview is null... app is restarting", LogData().apply {
                    add("tappId", current.tab?.tappID)
                    add("url", current.tab?.url)
                })

                StaticMethods.restartApp()

                return
            }

            // Only a URL change or this one tapp id gets a reload or selectTapp call; otherwise
            // the page is left as is.
            if (!(isUrlChange || currentTappId == 394940)) {
                return
            }

            if (isAnimating) {
                hideWebviewScreenshot()
            }

            val webView = current.webView!!

            // A web view under 50 px high is reloaded instead, and its stored URL params are kept
            // because they are only removed in the other branch.
            if (webView.height < 50) {
                webView.checkReload()
            } else {
                webView.evaluateJavascript(
                    "window.chayns.selectTapp({\"id\":${currentTappId}}, ${JSONObject.quote(currentParams)})",
                    null
                )
                lastTappParams = currentParams

                // The params are removed after being sent so the same tapp does not receive them
                // again.
                SlitteApp.removeTappURLParam(currentTappId)
            }
        }
    }

    private fun pageChangedReload(current: NewURLFragment, tappId: Int, preLoaded: Boolean) {
        // A tapp with no entry counts as not preloaded.
        val preloadStatus = preLoadPagesStatus[tappId] ?: false

        // Reload only when the page is marked as preloaded and the caller also reports it as
        // preloaded; a mismatch is logged and falls back to checkReload.
        if (preloadStatus && preLoaded) {
            current.webView?.reload()
        } else {
            if (preloadStatus && !preLoaded)
                Log.w(TAG, "onPageChanged. Preload failed with wrong tabId", LogData().apply {
                    add("currentTappId", tappId)
                })

            current.webView?.checkReload()
        }

        current.webView?.onResume()
        current.webView?.resumeTimers()
        current.webView?.chaynsWebView?.tappVisibilityChanged("onFocus")
    }

    override fun onSensorChanged(sensorEvent: SensorEvent) {
        if (orientationListenerCallback != null) {
            if (isLandscape) {
                return
            }
            if (sensorEvent.sensor.type == Sensor.TYPE_ACCELEROMETER) {
                // Readings within ±1 on the dominant axis leave the previous orientation
                // unchanged.
                if (abs(sensorEvent.values[1]) > abs(sensorEvent.values[0])) {
                    // Device is in portrait
                    if (sensorEvent.values[1] > 1) {
                        orientation = Orientation.PORTRAIT
                        Log.d(TAG, "Portrait")
                    } else if (sensorEvent.values[1] < -1) {
                        orientation = Orientation.REVERSE_PORTRAIT
                        Log.d(TAG, "Inverse portrait")
                    }
                } else {
                    // Device is in landscape
                    if (sensorEvent.values[0] > 1) {
                        orientation = Orientation.LANDSCAPE
                        Log.d(TAG, "Landscape - right side up")
                    } else if (sensorEvent.values[0] < -1) {
                        orientation = Orientation.REVERSE_LANDSCAPE
                        Log.d(TAG, "Landscape - left side up")
                    }
                }

                // Any screen orientation not listed, including unspecified ones, is reported as
                // portrait.
                screenOrientation = when (getScreenOrientation()) {
                    ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT -> Orientation.REVERSE_PORTRAIT
                    ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE -> Orientation.LANDSCAPE
                    ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE -> Orientation.REVERSE_LANDSCAPE
                    else -> Orientation.PORTRAIT
                }
            }

            if (sensorEvent.sensor.type == Sensor.TYPE_GRAVITY) {
                val gx = sensorEvent.values[0]
                val gy = sensorEvent.values[1]
                val gz = sensorEvent.values[2]

                // Integer division turns the nanosecond timestamp into whole 100 ms units; the
                // first event always passes because currentTimestamp starts at 0.
                val timestamp = sensorEvent.timestamp / 100000000 // nanoseconds to units of 100 ms
                // The sampling rate is compared in the same 100 ms units, e.g. a rate of 500 needs
                // at least 5 units (500 ms) since the last delivery.
                if ((timestamp - currentTimestamp).toInt() >= orientationListenerSamplingRate / 100f) {
                    currentTimestamp = timestamp
                    // Gravity is scaled by a tenth and negated, e.g. gy = 9.81 is sent as -0.981.
                    val gyroscope = Gyroscope(gx / 10 * -1, gy / 10 * -1, gz / 10 * -1)
                    val orientationInfo = OrientationListenerCall.OrientationInfo(gyroscope, orientation, screenOrientation)
                    orientationListenerCallback?.let {
                        it.callback(orientationInfo)
                        // Without live mode the listener fires once, then drops its callback and
                        // stops the gravity sensor.
                        if (!liveOrientationInfo) {
                            orientationListenerCallback = null

                            unregisterGravitySensor(this)
                        }
                    }
                }
            }
        } else {
            // With no callback registered there is nobody to notify, so the sensor is released.
            unregisterGravitySensor(this)
        }
    }

    override fun recalculateFABMargin() {
        // reset padding
        CoroutineScope(Dispatchers.Main).launch {
            vSnackbarContainer.setPadding(0, 0, 0, 0)
        }

        val currFrag = navigationManager.currentFragment
        if (currFrag !is IChaynsWebView.CallBridge) {
            return
        }

        val fabMargin = (currFrag as IChaynsWebView.CallBridge).fabMargin + calculateCardsLayoutHeight()
        if (fabMargin > 0) {
            CoroutineScope(Dispatchers.Main).launch {
                // bottom padding is reduced by the ad container shadow height
                vSnackbarContainer.setPadding(0, 0, 0, fabMargin - resources.getDimensionPixelSize(R.dimen.ad_container_shadow_height))

            }
        }
    }

    override val fileUploadServer: String?
        get() {
        val isShowLocation = navigationManager.isShowLocation
        val locationFragment = navigationManager.chaynsLocationFragment
        val locationWebView = locationFragment?.webView

        if (isShowLocation) {
            return locationWebView?.chaynsWebView?.getFileUploadServerUrl()
        } else {
            val currFrag = navigationManager.currentFragment
            if (currFrag is NewURLFragment) {
                val fragment = currFrag
                return fragment.webView?.chaynsWebView?.getFileUploadServerUrl()
            }
        }

        return null
    }

    override val snackbarContainer: View
        get() {
        return vSnackbarContainer
    }

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        return super.dispatchTouchEvent(ev)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        Log.v(TAG, "onAttachedToWindow")

        scheduleUpdate()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        Log.v(TAG, "onConfigurationChanged")

        super.onConfigurationChanged(newConfig)

        val currFrag = navigationManager.currentFragment as? NewURLFragment

        currFrag?.recalculateView()

        // Configuration changes can arrive before these lateinit views are assigned.
        if (::slidingUpPanelLayout.isInitialized) {
            slidingUpPanelLayout.onColorModeChange(newConfig.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES)
            slidingUpPanelLayout.onScreenSizeChanged(newConfig.screenWidthDp.dpToPx(), newConfig.screenHeightDp.dpToPx())
        }

        if (::cameraPreview.isInitialized) {
            cameraPreview.onColorModeChange(newConfig.uiMode and Configuration.UI_MODE_NIGHT_MASK == Configuration.UI_MODE_NIGHT_YES)
        }

        isLandscape = newConfig.orientation != 1 && newConfig.orientation != 9 && newConfig.orientation != 2
        handleScreenSizeChanged(false, newConfig.screenHeightDp)

        isNewConfig = true
        // isNewConfig stays true for 500 ms after each configuration change.
        Handler(Looper.getMainLooper()).postDelayed({ isNewConfig = false }, 500)

        TransparencyBarcodeScannerDialog.getInstance()?.restartCameraPreviewIfNecessary(false)

        NativeDialog.forceViewRecolor()
    }

    override fun onAttachFragment(fragment: Fragment) {
        try {
            if (fragment is NewURLFragment) {
                // Weak references let attached fragments be collected even though they stay in
                // this list.
                fragList.add(WeakReference(fragment))
            }
        } catch (ex: Exception) {
            Log.e(TAG, "Adding fragments crashes: $ex")
        }
    }

    override fun onNewIntent(newIntent: Intent) {
        Log.v(TAG, "onNewIntent")

        // The intent is replaced before super so later getIntent calls see the new one.
        intent = newIntent

        super.onNewIntent(newIntent)

        if (intent?.action == "com.Renrivo.android.slitte.SPLASH_INTENT_NOTIFICATION") {
            if (intent.hasExtra("type") && intent.getStringExtra("type").equals("IntercomNoti", ignoreCase = true)) {
                intent.removeExtra("type")
            }
        }
    }

    private fun initializeScanner() {
        // The torch and zoom actions flip the current state on each call. Normal mode only clears
        // preventCameraStop.
        val toggleList: ArrayList<ToggleItem> = arrayListOf(
            ToggleItem(
                actionIdentifier = CameraPreview.ToggleModes.NORMAL_MODE.value,
                priority = 1,
                "fa-eye-slash",
                description = TextStrings.QRScanner.modeNormal,
                isInitialToggleState = true,
                isResumeToggledOnCameraOpening = true,
                toggleItemRequirements = ToggleItemRequirements(
                    isInPermanentMode = false,
                    onlyActivateWhenOpening = true
                ),
                functionToBeCalled = {
                    cameraPreview.preventCameraStop = false
                }
            ), ToggleItem(
                actionIdentifier = CameraPreview.ToggleModes.TORCH_MODE.value,
                priority = 3,
                "fa-lightbulb-on",
                description = TextStrings.QRScanner.modeFlash,
                isInitialToggleState = false,
                isResumeToggledOnCameraOpening = true,
                toggleItemRequirements = ToggleItemRequirements(
                    isInPermanentMode = true,
                    onlyActivateWhenOpening = true
                ),
                functionToBeCalled = {
                    if (cameraPreview.isTorchEnabled()) {
                        cameraPreview.disableTorch()
                    } else {
                        cameraPreview.enableTorch()
                    }
                }
            ), ToggleItem(
                actionIdentifier = CameraPreview.ToggleModes.ZOOM_MODE.value,
                priority = 4,
                "fa-search-plus",
                description = TextStrings.QRScanner.modeZoom,
                isInitialToggleState = false,
                isResumeToggledOnCameraOpening = true,
                toggleItemRequirements = ToggleItemRequirements(
                    isInPermanentMode = false,
                    onlyActivateWhenOpening = true
                ),
                functionToBeCalled = {
                    if (cameraPreview.isZoomedIn()) {
                        cameraPreview.animateZoomOut()
                    } else {
                        cameraPreview.animateZoomIn()
                    }
                }
            )
        )

        cameraPreview = CameraPreview.Builder(this@SlitteActivity)
            .useUserFallbackImage(true)
            .addCodeListener { code ->
                // handleScannedCode is done on Dispatchers.Default
                CoroutineScope(Dispatchers.Default).launch {
                    handleScannedCode(this@SlitteActivity, code)
                }
            }
            .setCameraListener { isOpen ->
                if (isOpen) {
                    onCameraStateChanged("onOpenScanner")
                } else {
                    onCameraStateChanged("onCloseScanner")
                }
            }
            .addToggleItemList(toggleList)
            .setInitialColorMode(isSystemDarkMode = this@SlitteActivity.isSystemDarkMode())
            .setInitialUserToken(LoginManager.getInstance().currentToken)
            .setInitialConnectionMode(isConnected = NetworkUtils.isNetworkAvailable())
            .build()
        cameraPreview.internetText = TextStrings.Main.Header.errorOffline
        // This must run after build() returns, because the toggle functions read cameraPreview,
        // which is unassigned until then.
        cameraPreview.invokeLastSavedToggleAction()

        slidingUpPanelLayout = SlidingUpPanelLayout.Builder(
            parentActivity = this@SlitteActivity,
            placeHolderView = findViewById(R.id.placeholder)
        ).updateDependentViews {
            cameraPreview.updateViewsDependingOnSlider(it)
        }.setInitialColorMode(isSystemDarkMode = this@SlitteActivity.isSystemDarkMode())
            .setInitialConnectionMode(isConnected = NetworkUtils.isNetworkAvailable())
            .setMarginInPx(
                marginBottom = 0,
                marginTop = resources.getDimension(R.dimen.bottom_navigation_height).toInt()
            ).setDraggingHeightInPx(
                resources.getDimension(R.dimen.fragment_bottom_margin_infocenter).toInt()
            ).setDraggingBorderColorResource(
                colorToReplace = R.color.fully_transparent,
                colorToReplaceWith = R.color.fully_transparent
            ).setMaxPanelContentHeightRatio(0.49F)
            .setDragViewHandleColor(Color.WHITE)
            .setDragViewIconColorResource(R.color.custom_bootom_nav_bar_inactive)
            .setDragViewMainColorsResource(
                colorToReplace = R.color.fully_transparent,// - color of the drag view
                colorToReplaceWith = R.color.fully_transparent
            ).setCheckBeforeOpen {
                // The panel opens directly only when the camera permissions are already granted.
                // Otherwise the execute check below asks for them.
                cameraPreview.allPermissionsGranted()
            }.setExecuteCheck {
                checkScannerPermission()
            }.setPanelStateListener { state ->
                if (state != SlidingUpPanelLayout.SlidingState.COLLAPSED) {
                    // During build() this listener can fire before slidingUpPanelLayout is
                    // assigned, so the guard avoids an uninitialized lateinit access. Requiring
                    // lastFullState COLLAPSED means onPanelOpening runs once per opening, not on
                    // every intermediate state.
                    if (this@SlitteActivity::slidingUpPanelLayout.isInitialized && slidingUpPanelLayout.lastFullState == SlidingUpPanelLayout.SlidingState.COLLAPSED) {
                        cameraPreview.onPanelOpening()
                    }
                    // Rotation is locked whenever the panel is not collapsed.
                    requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LOCKED
                } else {
                    cameraPreview.onPanelClosed()
                    // Closing restores sensor rotation only if rotation is enabled on the device,
                    // and otherwise keeps the lock.
                    if (this@SlitteActivity.isDeviceRotationEnabled()) {
                        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
                    } else {
                        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LOCKED
                    }
                }
            }.setPanelHeightListener {
                // A height of 0 means fully collapsed, which maps to a slide offset of 0.
                val collapseHeight = 0
                val expandHeight = slidingUpPanelLayout.panelExpandedHeight

                val slideOffset =
                    if (it == collapseHeight || expandHeight == 0) {
                        0F
                    } else {
                        var s = it.toFloat() / expandHeight.toFloat()
                        if (s > 1f) s = 1f else if (s < 0f) s = 0f

                        s
                    }

                // The fragment margin and the preview both receive the same clamped offset so they
                // stay in step with the panel height.
                updateFragmentBottomMargin(animate = false, navigationPercent = slideOffset)
                cameraPreview.onPanelHeightUpdate(slideOffset = slideOffset)
            }.build()
        // The ping flow is collected on Dispatchers.Default, and its results are passed to
        // pingCollector for this activity.
        CoroutineScope(Dispatchers.Default).launch {
            NetworkUtils.pingCheck.collect(ScannerConnectionCollector(this@SlitteActivity))
        }

        slidingUpPanelLayout.addPanelView(
            view = cameraPreview.previewView
        )

        slidingUpPanelLayout.addPanelView(
            view = cameraPreview.scannerViewBinding.root
        )
        // A null flag is treated like false and hides the scanner.
        if (SlitteApp.isEnableSlidingQrScanner == true) {
            showSlidingQRScanner()
        } else {
            hideSlidingQRScanner()
        }
    }

    fun updateScannerLanguage() {
        // Before initializeScanner has assigned cameraPreview there is nothing to relabel.
        if (!this::cameraPreview.isInitialized) {
            return
        }
        // This list also names PERMANENT_MODE and FILE_MODE, which are not in the toggle list
        // built at setup. FILE_MODE is passed with a null text.
        val names: ArrayList<Pair<String, String?>> = arrayListOf(
            Pair(
                CameraPreview.ToggleModes.NORMAL_MODE.value,
                TextStrings.QRScanner.modeNormal
            ), Pair(
                CameraPreview.ToggleModes.PERMANENT_MODE.value,
                TextStrings.QRScanner.permanentScanOn
            ), Pair(
                CameraPreview.ToggleModes.TORCH_MODE.value,
                TextStrings.QRScanner.modeFlash
            ), Pair(
                CameraPreview.ToggleModes.ZOOM_MODE.value,
                TextStrings.QRScanner.modeZoom
            ), Pair(
                CameraPreview.ToggleModes.FILE_MODE.value,
                null
            )
        )
        // internetText is set only once at setup, so it is refreshed here along with the toggle
        // names.
        cameraPreview.internetText = TextStrings.Main.Header.errorOffline
        cameraPreview.updateToggleLanguage(namesWhichShouldBeUpdated = names)
    }

    private fun checkScannerPermission() {
        CoroutineScope(Dispatchers.IO).launch {
            // Nothing is requested if cameraPreview is not assigned yet or the permissions are
            // already granted.
            if (this@SlitteActivity::cameraPreview.isInitialized.not() ||
                cameraPreview.allPermissionsGranted()
            ) return@launch

            PermissionManager.checkCustomPermission(
                this@SlitteActivity,
                permission = PermissionManager.PERMISSIONS.CAMERA_SCANNER,
                iValueCallback = IValueCallback<PermissionManager.PermissionStatus> { status ->
                    if (status == PermissionManager.PermissionStatus.GRANTED) {
                        openSlidingQRScanner()
                    }
                }
            )
        }
    }
}
