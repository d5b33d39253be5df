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
import com.Renrivo.android.chayns.api.network.ServerURL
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
import android.nfc.NfcAdapter
import android.view.Menu
import android.webkit.CookieManager
import com.Renrivo.android.slitte.utils.Preferences.setPreference
import java.util.Locale
import com.Renrivo.android.sdk.login.LoginTypes
import com.Renrivo.android.slitte.events.OnNFCReceivedFromSystemIntentEvent
import com.Renrivo.android.slitte.manager.MyChaynsPushManager
import java.net.URLEncoder
import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.ActivityManager
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import com.Renrivo.android.slitte.manager.startIntercomApp
import com.Renrivo.android.slitte.service.AppStartAudioService
import android.content.res.ColorStateList
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import com.Renrivo.android.slitte.data.FileManager
import com.renrivo.loggerInterface.LogstashData
import java.io.File
import kotlin.math.roundToInt
import com.Renrivo.android.chayns.api.models.MyChaynsPushContents
import com.Renrivo.android.slitte.data.model.MyChaynsPushData
import com.renrivo.android.tobittextlib.TobitTextLib
import java.util.HashMap
import android.os.Build
import com.Renrivo.android.extensions.canShowScanner
import com.Renrivo.android.helpers.SlitteURLHelper
import com.Renrivo.android.slitte.smartclient.Email
import com.Renrivo.android.slitte.smartclient.EmailActionObject
import android.view.animation.DecelerateInterpolator
import android.webkit.DownloadListener
import android.webkit.PermissionRequest
import android.webkit.WebChromeClient
import coil.Coil
import coil.request.CachePolicy
import coil.request.ImageRequest
import com.Renrivo.android.extensions.requestStoragePermission
import android.webkit.URLUtil
import com.Renrivo.android.slitte.grpc.PageManager
import com.google.android.material.bottomnavigation.BottomNavigationItemView
import com.google.android.material.bottomnavigation.BottomNavigationMenuView
import android.graphics.drawable.Drawable
import com.Renrivo.android.chayns.api.models.LayoutOptions
import com.Renrivo.android.icons.iconify.Iconify
import com.Renrivo.android.slitte.manager.AppCacheManager
import com.Renrivo.android.slitte.network.events.OnTabsChangedEvent
import kotlinx.coroutines.withContext
import android.content.res.Resources
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import com.Renrivo.android.slitte.privatechaynsspace.fromBase64
import com.github.penfeizhou.animation.loader.AssetStreamLoader
import android.animation.AnimatorListenerAdapter
import android.util.TypedValue
import androidx.constraintlayout.widget.ConstraintLayout
import android.graphics.Rect
import com.Renrivo.android.slitte.R
import android.animation.ArgbEvaluator
import android.view.animation.AlphaAnimation
import android.media.projection.MediaProjectionManager
import com.Renrivo.android.chayns.calls.action.general.QRScanCall
import com.squareup.otto.Subscribe
import kotlinx.coroutines.delay
import com.Renrivo.android.chayns.calls.action.general.AuthProvidersLoginCall
import com.Renrivo.android.chayns.calls.action.general.GetRadioInfoCall
import com.Renrivo.android.chayns.calls.data.AuthLoginResponse
import com.Renrivo.android.chayns.calls.data.DavidServerResponse
import com.Renrivo.android.slitte.events.OnAppBackgroundUpdate
import com.Renrivo.android.slitte.events.OnAppleLoggedInEvent
import com.Renrivo.android.slitte.events.OnAudioStreamStatusChangedEvent
import com.Renrivo.android.slitte.events.OnDavidServerChangedEvent
import com.Renrivo.android.slitte.events.OnInstaLoggedInEvent
import com.Renrivo.android.slitte.events.OnLoggedInEvent
import com.Renrivo.android.slitte.events.OnNetworkChangeEvent
import com.Renrivo.android.slitte.events.OnProCardEvent
import com.Renrivo.android.slitte.events.OnShowKeyboardEvent
import com.Renrivo.android.slitte.events.OnSubTappChanged
import com.Renrivo.android.slitte.events.OnUpdateCompleteEvent
import com.Renrivo.android.slitte.manager.NFCManager
import com.Renrivo.android.slitte.manager.SnackbarManager
import com.Renrivo.android.slitte.network.events.OnUserImageChanged
import com.Renrivo.android.slitte.service.NFCRecognitionCheckService
import com.Renrivo.android.slitte.web.call.ChaynsUIFactory
import com.Renrivo.android.slitte.web.call.ChaynsAudioFactory
import com.Renrivo.android.slitte.web.call.ChaynsPaymentFactory
import java.io.BufferedInputStream
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import com.Renrivo.android.icons.iconify.FAIconManager
import com.Renrivo.android.slitte.manager.FontManager
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes
import com.google.android.gms.common.api.ApiException
import org.json.JSONArray
import org.json.JSONException
import android.app.PendingIntent
import android.graphics.Canvas
import android.nfc.tech.MifareUltralight
import android.view.Surface
import com.Renrivo.android.helpers.getPendingIntentFlag
import com.Renrivo.android.helpers.registerGravitySensor
import android.content.ContentValues
import android.os.Parcelable
import android.provider.MediaStore
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import com.Renrivo.android.chayns.calls.action.general.HotCardUpdatesCall
import com.Renrivo.android.slitte.hotcards.HotCard
import com.Renrivo.android.slitte.manager.WebSocketManager
import kotlin.math.absoluteValue
import okhttp3.Request
import okhttp3.Response
import android.webkit.WebViewClient
import android.widget.FrameLayout
import com.Renrivo.android.chayns.calls.action.general.BleWifiConnectCall
import com.Renrivo.android.chayns.calls.action.general.HotCardActionsCall
import com.Renrivo.android.chayns.calls.action.general.SetLanConfigOnBlePeripheralCall
import kotlin.jvm.JvmStatic
import android.content.ActivityNotFoundException
import android.net.MailTo
import android.net.http.SslError
import android.webkit.SslErrorHandler
import java.net.URLDecoder
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest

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
            // True only when the tapp id held by TabManager equals SlitteApp.getFirstTappId().
            return TabManager.INSTANCE.currentTappId == SlitteApp.getFirstTappId()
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
    var openScannerWithShortcut = false
    private var requestScreenRecordingStartCallback: ChaynsScreenRecordingFactory.ScreenRecordRequestStartCallback? = null

    private var externalUrl: String? = null
    private var marginAdded = false
    var mainLayoutAnimationDone = false

    private var differentLocation = false
    private var isInitAnimFinished = false

    // sensor
    private var isSensorForLocation = false
    private var isFirstYValue = false
    private var initialCoverMotionX = 0f
    private var initialCoverMotionY = 0f
    private var orientation = OrientationListenerCall.Orientation.PORTRAIT
    private var screenOrientation = OrientationListenerCall.Orientation.PORTRAIT
    private var orientationListenerSamplingRate = 0
    private var liveOrientationInfo = false
    private var oldActivityHeight = 0
    private var geoLocationCallback: GeolocationPermissions.Callback? = null
    // page listener
    private var pageListenerTypes: ArrayList<Int>? = null
    private var pageChangeListenerResponse: PageChangeListenerCall.PageChangeListenerResponse? = null
    private var pageChangeListenerCallback: Callback<PageChangeListenerCall.PageChangeListenerResponse>? = null
    /**
     * Null means no tab id has been set, which is distinct from tab id 0.
     */
    private var intentTabId: Int? = null

    // listener
    private var isSlidingQRScannerRegistered = false

    private var qrScannerJSONParam: Any? = null

    private var mFilePathCallback: ValueCallback<Array<Uri>>? = null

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
    private var animationStarted = false

    private var keyboardHeight = 0

    private var bottomMarginValueAnimator : ValueAnimator? = null

    // OkHttpClient to download the chayns site design
    private val mOkChaynsSiteDesignClient: OkHttpClient = OkHttpClient()
    private var chaynsSiteBundle: Bundle? = null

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
                    val chaynsWebView = chaynsWebViewWrapper.chaynsWebView
                    if (chaynsWebView != null) {
                        // A page that registered DISABLE_BACK_NAVIGATION takes over the back
                        // press. Its callback gets null and the activity does nothing else.
                        if (chaynsWebView.hasCallback(ChaynsWebViewCallback.DISABLE_BACK_NAVIGATION)) {
                            chaynsWebViewWrapper.chaynsWebView.getCallback(
                                    ChaynsWebViewCallback.DISABLE_BACK_NAVIGATION)?.callback(null)
                            return
                        }
                    }
                }
            }

            // Check if location blocks back navigation. In this case allow back navigation in the browser of the
            // location site
            if (navigationManager.chaynsLocationFragment != null) {
                val chaynsLocationWebViewWrapper = navigationManager.chaynsLocationFragment?.webView
                if (chaynsLocationWebViewWrapper != null) {
                    val chaynsWebView = chaynsLocationWebViewWrapper.chaynsWebView
                    if (chaynsWebView != null) {
                        // Same rule as for the front fragment, applied to the location site's web
                        // view.
                        if (chaynsWebView.hasCallback(ChaynsWebViewCallback.DISABLE_BACK_NAVIGATION)) {
                            chaynsLocationWebViewWrapper.chaynsWebView.getCallback(
                                    ChaynsWebViewCallback.DISABLE_BACK_NAVIGATION)?.callback(null)
                            return
                        }
                    }
                }
            }

            // let an open web dialog handle the back press
            val webDialogWrapper = WebDialogWrapper.getInstance()
            // The press is consumed while the dialog is shown, even when posting the event throws.
            if (webDialogWrapper != null && webDialogWrapper.isWebDialogShown) {
                try {
                    EventBus.getInstance().post(OnBackPressedEvent())
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                return
            }

            if (navigationManager.chaynsLocationFragment != null) {
                val webViewWrapper = navigationManager.chaynsLocationFragment?.webView
                if (isChaynsSiteViewVisible && webViewWrapper != null) {
                    // tryGoBack returning true means the web view stepped back in its own history
                    // and the press is used up.
                    if (webViewWrapper.tryGoBack(isSmartClientVisible)) {
                        return
                    }
                    exit()
                    return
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
    internal val qrImageAnalysisListener = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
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
                if (response.body == null) {
                    Log.d(TAG, "Design response is null")
                    return
                }

                // Responses other than 200 are ignored without logging.
                if (response.code == 200) {
                    val body = response.body!!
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

    val userManager = UserManager()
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

    /** The BLE server and the Wi-Fi/LAN setup of devices through it (calls 148, 149, 150, 156, 275). */
    private val bleManager by lazy { com.Renrivo.android.slitte.manager.BleManager(this) }

    var scanWifiCallback: Callback<Any>? = null

    var connectWifiBleCallback: Callback<Any>? = null

    // Teil 3: Views und PanelSlide etc

    var ivChaynsLogoBackground: View? = null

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
    /** The selection openDavid3Location posts; onSelectTabEvent makes the smart client's page for it. */
    private var smartClientPageEvent: OnSelectTapEvent? = null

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
        recreateNavigationV2()
        updateFooter()
        tabsListView.setOverScrollMode(View.OVER_SCROLL_NEVER)
        tabsListView.setSelector(ColorDrawable(Color.parseColor("#555555")))

        // The sub-tapp check runs off the main thread, so onCreate does not wait for it.
        TaskExecutor.executeAsynchronous(Runnable { SubTappManager.getINSTANCE().checkSubTapps(true) })

        rlMenuContent.setBackgroundColor(ColorManager.getINSTANCE().tappBackground)
        rlMainContent.setBackgroundColor(ColorManager.getINSTANCE().tappBackground)

        rlBottomNavigationViewContainer = findViewById(R.id.rlBottomNavigationViewContainer)
        // the header picture: the stored user image, and a tap opens the account menu
        profileImageContainer = findViewById(R.id.profileImageContainer)
        setUserProfileImage()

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
            SlitteApp.getGoogleApiClient()?.connect()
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
        // The scanner widget's tap opens the scanner as the tappAction=scan_qr shortcut does.
        if (resumeIntent != null && resumeIntent.hasExtra("SCANNER_WIDGET_REQUEST_CODE")) {
            resumeIntent.removeExtra("SCANNER_WIDGET_REQUEST_CODE")
            Handler(Looper.getMainLooper()).postDelayed({
                openScannerWithShortcut = true
                openSlidingQRScanner()
            }, (if (isFirstStart) 2000 else 1000).toLong())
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
        // A tab selection received while the activity was not resumed is replayed once the
        // lifecycle is RESUMED (after onPostResume), where its page's transaction is committed.
        outStandingTappSelectEvent?.let {
            Handler(Looper.getMainLooper()).post { onSelectTabEvent(it) }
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
            val inputMethodManager = (view.context.getSystemService(Context.INPUT_METHOD_SERVICE)) as? InputMethodManager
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
        TransparencyBarcodeScannerDialog.instance?.let { instance ->
            if (instance.isCameraStarted()) {
                TransparencyBarcodeScannerDialog.instance?.stopCameraPreview()
                TransparencyBarcodeScannerDialog.instance?.stashCameraPreview(true)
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
                    val webView = fragment.webView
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
            SingletonServiceManager.audioStreamService = true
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
                val webView = currentFragment.webView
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
        if (requestCode == REQUEST_CODE_START_SCREEN_RECORD) {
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
                    val webView = currentFragment.webView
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
            // Any result code other than RESULT_OK delivers null.
            valueCallback.onReceiveValue(if (resultCode == Activity.RESULT_OK) result else null)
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
            if (requestCode == ChaynsAudioFactory.INTENT_ACTIVITY_RESULT_SPEECH2TEXT) {
                // the page that asked: the site view while it shows, else the tapp page
                val locationWebView = navigationManager.chaynsLocationFragment?.webView
                val currentFragment = navigationManager.currentFragment
                val webView = if (locationWebView == null || !navigationManager.isShowLocation) (currentFragment as? NewURLFragment)?.webView else locationWebView
                val matches: ArrayList<String>?
                if (resultCode == Activity.RESULT_OK && data != null) {
                    matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)
                    webView?.fireSpeechToTextCallback(matches)
                } else {
                    webView?.fireSpeechToTextCallback(null)
                }
            }

            if (requestCode == ChaynsPaymentFactory.GOOGLE_PAYMENT_REQUEST_CODE) {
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
                geoLocationCallback?.invoke(geoLocationString, false, false)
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
        // 16 is also the request to switch Bluetooth on: its caller hears whether it is on now
        if (requestCode == 16) com.Renrivo.android.slitte.manager.BluetoothManager.getInstance().executeNativeBluetoothEnableCallback()
    }

    private var lastTappParams: String? = null

    override fun onPageChanged(
        current: Fragment?,
        last: Fragment?,
        currentTappId: Int,
        lastTappId: Int,
    ) {
        SlitteApp.setCurrentTappId(currentTappId)

        hideWaitCursor()

        // -2: screen orientation not set
        if (SlitteApp.getCurrentScreenOrientation() != -2) {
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

        isLandscape = newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE
        handleScreenSizeChanged(false, newConfig.screenHeightDp)

        isNewConfig = true
        // isNewConfig stays true for 500 ms after each configuration change.
        Handler(Looper.getMainLooper()).postDelayed({ isNewConfig = false }, 500)

        TransparencyBarcodeScannerDialog.instance?.restartCameraPreviewIfNecessary(false)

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
        if (SlitteApp.isEnableSlidingQrScanner() == true) {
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

    private var qrScannerTapps: ArrayList<Int> = arrayListOf()

    private fun setCookies() {
        try {
            val cookieManager: CookieManager = CookieManager.getInstance()
            // Each cookie for this URL is overwritten with an empty value and an expiry in the
            // past, which deletes it. The loop never sees a cookie that does not belong to this
            // URL.
            val cookieString: String? = cookieManager.getCookie("https://app-site.example")
            if (cookieString == null) {
                return
            }
            for (cookie in cookieString.split(";".toRegex())
                .toTypedArray()) {
                val cookies: Array<String> = cookie.split("=".toRegex())
                    .toTypedArray()

                // trim whitespace around the cookie name
                var start = 0
                // Trims characters up to and including space from both ends of the name. For
                // example, " sid=abc" gives key "sid". An empty entry gives end = -1, the loop
                // does not run and the key is "".
                var end = cookies[0].length - 1
                var startHit = false

                while (start <= end) {
                    val endOfString = if (startHit) end else start
                    val character = cookies[0][endOfString]

                    if (!startHit) {
                        if (character <= ' ') {
                            start++
                        } else {
                            startHit = true
                        }
                    } else {
                        if (character <= ' ') {
                            end--
                        } else {
                            break
                        }
                    }
                }

                val key: String = cookies[0].subSequence(start, end + 1).toString()
                val settedCookie: String =
                    String.format("%s=; Expires=Sun, 31 Dec 2000 23:59:59 GMT", key)
                cookieManager.setCookie("https://app-site.example", settedCookie)
            }
            // Writes the deletions to persistent storage so they still hold if the process dies.
            cookieManager.flush()
        } catch (e: Exception) {
            e.printStackTrace()
            com.renrivo.javaLogger.Log.e(TAG, e, "cookies exception")
        }
    }

        /**
         * Is user is not already logged in we ensure that.
         */
    private fun ensureLogin() {
        val i: Intent = Intent(this, StartLoginActivity::class.java)
        i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        try {
            // Clears any reset-password params left from an earlier launch before this intent can
            // store new ones.
            setPreference(
                SlitteApp.Companion.appContext, "PREF_RESET_PASSWORD_PARAM",
                null
            )
            //restore params
            if (!TextUtils.isEmpty(getIntent()?.getAction())) {
                if (getIntent().getAction() == "INTENT_ACTION_CHAYNS_PROTOCOL") {
                    val uri: Uri? = getIntent().getData()
                    // The "restore" match ignores case and may appear anywhere in the URI,
                    // including the query.
                    if (uri != null && uri.toString().contains("restore", true)) {
                        setAuthorityPreference(uri)
                        checkQueryParams(uri)

                        val restoreIntent: Intent = Intent(Intent.ACTION_VIEW, uri)
                        restoreIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                        restoreIntent.setPackage(SlitteApp.Companion.defaultBrowser)
                        // The restore link is handed to the default browser, and this task is
                        // removed 100 ms later. The early return skips the forced-login check.
                        startActivity(restoreIntent)
                        val handler: Handler = Handler(Looper.getMainLooper())
                        handler.postDelayed(Runnable { this@SlitteActivity.finishAndRemoveTask() }, 100)
                        return
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        if (SettingsManager.getINSTANCE(this).isForceLogin() && !LoginManager.getInstance()
                .isLoggedIn()
        ) {
            val forceLoginIntent = Intent(this, ForceLoginActivity::class.java)
            startActivity(forceLoginIntent)
        }
    }

    private fun setAuthorityPreference(data: Uri) {
        val authority: String? = data.getAuthority()
        if (authority != null) {
            // Locale.ROOT keeps the lowercasing independent of the device locale. Exact hosts are
            // matched with ==, and subdomains through endsWith.
            val link: String = authority.lowercase(Locale.ROOT)
            if (link == "short-links.example") {
                setPreference(
                    SlitteApp.Companion.appContext, "PREF_CC_LINK_PARAM",
                    data.toString()
                )
            } else if (link == "town-trivia.example") {
                setPreference(
                    SlitteApp.Companion.appContext, "PREF_STADTQUIZ_LINK_PARAM",
                    data.toString()
                )
            } else if (link.endsWith(".town-trivia.example")) {
                setPreference(
                    SlitteApp.Companion.appContext, "PREF_STADTQUIZ_LINK_PARAM",
                    data.toString()
                )
            } else if (link == "world-trivia.example" || link.endsWith(".world-trivia.example")) {
                setPreference(
                    SlitteApp.Companion.appContext, "PREF_STADTQUIZ_LINK_PARAM",
                    data.toString()
                )
            }
        }
    }

    private fun checkQueryParams(data: Uri) {
        // All three parameters are required. If any one is missing, nothing is stored and any
        // earlier value is kept.
        val code: String = data.getQueryParameter("code") ?: return
        val restore: String = data.getQueryParameter("restore") ?: return
        val email: String = data.getQueryParameter("email") ?: return

        // For example, code=1, restore=x and email=a@b give "&code=1&restore=x&email=a%40b".
        val queryParams: String = String.format("&code=%s&restore=%s&email=%s", Uri.encode(code), Uri.encode(restore), Uri.encode(email))

        setPreference(
            SlitteApp.Companion.appContext,
            "PREF_RESET_PASSWORD_PARAM",
            queryParams
        )
    }

    /**
     * Setup for bottomNavigationView
     */
    private fun setupBottomNavigationView() {
        bottomNavigationView.setElevation(3.0f)

        bottomNavigationView.setOnNavigationItemReselectedListener({ item ->
                com.renrivo.javaLogger.Log.v(
                    TAG,
                    "setOnNavigationItemReselectedListener",
                    LogData().add("onNavigationItemReselected", item.title)
                )
                val menu: Menu = bottomNavigationView.getMenu()
                val lastItem: MenuItem? = menu.findItem(TabManager.INSTANCE.currentTappId)

                var tab: Tab? = null

                if (item.titleCondensed != null) {
                    // titleCondensed carries a number as text. A non-numeric value makes toInt
                    // throw NumberFormatException.
                    val position: Int = item.titleCondensed.toString().toInt()

                    tab = getBottomTabById(position)
                }

                if (tab == null) {
                    return@setOnNavigationItemReselectedListener
                }

                // A reload only happens when the reselected item maps to a known tab and the
                // current tapp still has a menu item.
                if (lastItem != null) {
                    forceReloadTapp()
                }
            })

        bottomNavigationView.setOnNavigationItemSelectedListener(BottomNavigationView.OnNavigationItemSelectedListener { item ->
            val tmpItemPosition: Int = getMenuItemPosition(item)
            val menu: Menu = bottomNavigationView.getMenu()
            val lastItem: MenuItem? = menu.findItem(TabManager.INSTANCE.currentTappId)

            hideMoreTabsView()

            menu.setGroupCheckable(0, true, true)
            adjustBottomTabsPadding()

            var tab: Tab? = null
            var position: Int = 0

            if (item.titleCondensed != null) {
                position = item.titleCondensed.toString().toInt()

                // tmpItemPosition indexes bottomTabs by menu position, while position (from
                // titleCondensed) is used for URL params and the web dialog. An index out of range
                // leaves tab null and the selection is refused.
                if (tmpItemPosition < ((if (bottomTabs != null) bottomTabs!!.size else 0))
                    && tmpItemPosition > -1 && bottomTabs != null
                ) {
                    tab = bottomTabs!!.get(tmpItemPosition)
                }
            }

            // Item id 5 is never left checked. The check goes back to the previously current
            // tapp's item.
            if (item.getItemId() == 5) {
                item.setChecked(false)

                if (lastItem != null) {
                    lastItem.setChecked(true)
                }
                return@OnNavigationItemSelectedListener false
            }

            if (tab == null) {
                return@OnNavigationItemSelectedListener false
            }

            // The listener always returns false, so the checked state is set here by hand instead
            // of by BottomNavigationView.
            item.setChecked(true)

            var params: String? = SlitteApp.getTappURLParam(position)

            selectTappJavascript(tab.tappID, params)

            if (WebDialogWrapper.getInstance() != null
                && WebDialogWrapper.getInstance()!!.isWebDialogShown
            ) {
                // With a web dialog open, true is passed when the dialog belongs to the selected
                // position and false otherwise.
                if (WebDialogWrapper.getInstance() != null &&
                    WebDialogWrapper.getInstance()!!.getCurrentTappId() == position
                ) {
                    if (WebDialogWrapper.getInstance() != null) {
                        WebDialogWrapper.getInstance()!!.hideShowWebDialog(true)
                    }
                } else {
                    if (WebDialogWrapper.getInstance() != null) {
                        WebDialogWrapper.getInstance()!!.hideShowWebDialog(false)
                    }
                }
            }
            false
        })
    }

    /**
     * Register the SlidingQRCodeScanner. Show it if
     * [SlitteApp.isEnableSlidingQrScanner] is true
     */
    fun registerSlidingQRScanner() {
        // Runs at most once per activity instance. Later calls neither re-register nor record
        // another tapp id.
        if (isSlidingQRScannerRegistered) {
            return
        }

        isSlidingQRScannerRegistered = true

        if (SlitteApp.isEnableSlidingQrScanner() == true) {
            showSlidingQRScanner()
        } else {
            hideSlidingQRScanner()
        }

        val id: Int = TabManager.INSTANCE.currentTappId
        // Keeps qrScannerTapps free of duplicates.
        if (!qrScannerTapps.contains(id)) {
            qrScannerTapps.add(id)
        }
    }

    private fun checkReloadTapp() {
        if (!getIntent().getBooleanExtra("INTENT_ACTION_RELOAD_TAPP", false)) {
            return
        }

        val selectedTabId: Int = TabManager.INSTANCE.currentTappId

        // Acts only when the intent asked for a reload and the current fragment is a
        // NewURLFragment. Otherwise nothing changes.
        if (navigationManager.currentFragment !is NewURLFragment) {
            return
        }

        val newSiteFragment: NewURLFragment? =
            navigationManager.currentFragment as NewURLFragment
        val webView: ChaynsWebView? = newSiteFragment?.webView ?: return

        // The page is reloaded first, then the WebView and its timers are resumed and the page is
        // told it has focus.
        webView!!.reload()

        webView.onResume()
        webView.resumeTimers()

        webView.chaynsWebView.tappVisibilityChanged("onFocus")
        setSelectedTabItem(selectedTabId)
    }

    private fun initLocationApp() {
        ColorManager.getINSTANCE().getMode()

        val bundle: Bundle = Bundle()

        val siteId1: String = SlitteApp.Companion.appContext?.getResources()?.getString(R.string.site_id1) ?: ""
        val siteId2: String? = SlitteApp.Companion.appContext?.getResources()?.getString(R.string.site_id2)

        // For example, site_id1 "12" and site_id2 "345" give "12-345" and the URL ".../12-345". A
        // missing site_id2 gives "12-".
        val locId: String = String.format(
            "%s-%s", siteId1,
            siteId2 ?: ""
        )

        if (getBottomTappsPref() != null && getBottomTappsPref()!!.size > 0) {
            setBottomNavigationItems(getBottomTappsPref()!!, selectedTappPref, tappsStylePref)
        }

        bundle.putString("INTENT_EXTRA_TITLE", null)
        bundle.putBoolean("INTENT_NOPUSHNOTIFICATION", true)
        bundle.putBoolean("INTENT_LOGIN", true)
        bundle.putBoolean("BUNDLE_SHOW_ANIMATION_IN", false)
        bundle.putBoolean("BUNDLE_SHOW_ANIMATION_OUT", false)
        bundle.putBoolean("BUNDLE_FORCE_SELECT_LOCATION", true)
        bundle.putString("INTENT_SITEID", locId)
        bundle.putString("INTENT_EXTRA_URL_EXTERN", "https://app-site.example/$locId")

        createChaynsSiteView(bundle)
    }

    /**
     * handles the ON_RESUME action were called
     *
     * @param intent
     * @param action
     */
    fun handleOnResumeAction(intent: Intent?, action: String?) {
        // An intent or action that is null is ignored entirely, including the login and
        // account-switch handling.
        if (intent == null || action == null) {
            return
        }

        val data: Uri? = intent.getData()
        val authority: String? = data?.getAuthority()

        if (authority != null &&
            (authority.equals("login", ignoreCase = true) ||
                    authority.equals("enforcelogin", ignoreCase = true))
        ) {
            if (TobitLoginActivity.Companion.getInstance() != null) {
                // While a reconfirm dialog is showing, a login link either confirms with its
                // accessToken or closes the login activity. The return skips action dispatch.
                if (TobitLoginActivity.Companion.getInstance()!!.isReConfrirmDialog) {
                    val data: Uri? = intent.getData()
                    var accessToken: String? = null
                    if (data != null) {
                        accessToken = data.getQueryParameter("accessToken")
                    }
                    if (accessToken != null) {
                        sendConfirmLogin(accessToken)
                    } else {
                        if (TobitLoginActivity.Companion.getInstance() != null) {
                            TobitLoginActivity.Companion.getInstance()!!.finish()
                        }
                    }
                    return
                }
            }
        }

        // Every other resume closes any open login activity.
        if (TobitLoginActivity.Companion.getInstance() != null) {
            TobitLoginActivity.Companion.getInstance()!!.finish()
        }

        val id: String? = LoginManager.getInstance().getPersonID()
        // A person id that differs from the current one counts as an account switch. The menu goes
        // back to the main account before the reload.
        if (id != null && id != LoginManager.getInstance()
                .getCurrentPersonId()
        ) {
            if (accountsMenu != null) {
                accountsMenu!!.setToMainAccountPosition()
            }

            reloadOnSwitchedAccount()
        }

        when (action) {
            NfcAdapter.ACTION_TECH_DISCOVERED -> handleNfcDiscovered(intent)
            NfcAdapter.ACTION_TAG_DISCOVERED -> handleNfcDiscovered(intent)
            Intent.ACTION_SEND -> {
                shareExtensionManager!!.handleShareIntent(intent)
                // Clears the stored intent so later getIntent() reads in this activity do not see
                // the share again.
                setIntent(null)
            }

            "INTENT_ACTION_CHAYNS_PROTOCOL" -> handleChaynsProtocol(intent)
            "INTENT_ACTION_DYNAMIC_LINK_PROTOCOL" -> handleDynamicLinkProtocol(intent)
            Intent.ACTION_SEND_MULTIPLE -> {
                shareExtensionManager!!.handleShareIntent(intent)
                setIntent(null)
            }

            "INTENT_ACTION_OPEN_EMAIL" -> handleOpenEmail(intent)
            "com.Renrivo.android.slitte.SPLASH_INTENT_NOTIFICATION" -> {
                handleSplashIntentNotification(intent)
                shareExtensionManager!!.removeLastSavedAttachments()
            }

            // NDEF tags return straight after handling, while the other NFC actions fall through
            // to the final return.
            NfcAdapter.ACTION_NDEF_DISCOVERED -> {
                handleNfcDiscovered(intent)
                return
            }
        }
        return
    }

    private fun handleChaynsProtocol(intent: Intent) {
        val data: Uri = intent.getData() ?: return
        val authority: String? = data.getAuthority()
        if (authority == null) {
            return
        }

        val link: String = authority.lowercase(Locale.ROOT)
        // Every branch animates the main layout first when processIntentAsync is set.
        when (link) {
            "selecttapp" -> {
                if (processIntentAsync) {
                    animateMainLayout()
                }
                handleSelectTappIntent(data)
            }

            "selectlocation" -> {
                if (processIntentAsync) {
                    animateMainLayout()
                }
                handleSelectLocationIntent(intent, data)
            }

            "login" -> {
                if (processIntentAsync) {
                    animateMainLayout()
                }
                handleLoginIntent(data)
            }

            "enforcelogin" -> {
                if (processIntentAsync) {
                    animateMainLayout()
                }
                LoginManager.getInstance().handelAuthProviderToken(data)
                setIntent(null)
            }

            "short-links.example" -> {
                if (processIntentAsync) {
                    animateMainLayout()
                }
                handleSelectCCIntent(data)
                setIntent(null)
            }

            "portal-site.example" -> {
                if (processIntentAsync) {
                    animateMainLayout()
                }
                handleChaynsDeRedirectIntent(data)
                setIntent(null)
            }

            "world-trivia.example", "town-trivia.example" -> {
                if (processIntentAsync) {
                    animateMainLayout()
                }
                handleQuizIntent(data)
                setIntent(null)
            }

            else -> {
                if (processIntentAsync) {
                    animateMainLayout()
                }
                setIntent(null)
            }
        }

        // Subdomains of the quiz host reach the else branch above and are handled here. The bare
        // host does not contain the leading dot, so it is not handled twice.
        if (authority.lowercase(Locale.ROOT).endsWith(".town-trivia.example")) {
            handleQuizIntent(data)
            setIntent(null)
        }

        val resetPassword: String? = Preferences.getPreference(
            SlitteApp.Companion.appContext,
            "PREF_RESET_PASSWORD_PARAM", null
        )
        // The reset-password params are used only once. They are cleared before the tapp event is
        // sent, so a later protocol intent does not open it again.
        if (resetPassword != null) {
            setPreference(
                SlitteApp.Companion.appContext,
                "PREF_RESET_PASSWORD_PARAM", null
            )
            val onSelectTapEvent: OnSelectTapEvent =
                OnSelectTapEvent(552789, "?accordion=accessEMail", OnSelectTapEvent.TapEventType.TAPPID, false)
            onSelectTabEvent(onSelectTapEvent)
        }
    }

    var startedWithIntent: Boolean = false

    /**
     * Handle dynamic link Protocol.
     *
     * @param intent the intent with link protocol
     */
    private fun handleDynamicLinkProtocol(intent: Intent) {
        val data = intent.data ?: return

        val host = data.authority ?: ""

        if (host == "short-links.example") {
            handleSelectCCIntent(data)

            setIntent(null)
            return
        }
        if (host == "world-trivia.example") {
            handleQuizIntent(data)

            setIntent(null)
            return
        }
        if (host == "town-trivia.example") {
            handleQuizIntent(data)

            setIntent(null)
            return
        }
        if (host.lowercase(Locale.ROOT).endsWith(".town-trivia.example")) {
            handleQuizIntent(data)

            setIntent(null)
            return
        }

        var path = data.path ?: return
        val array = arrayOf<String?>(
            "/selecttapp",
            "/selectlocation",
            "/login",
            "/enforcelogin",
            "/default"
        )

        var i = 0
        while (i < array.size && !path.lowercase(Locale.ROOT).startsWith(array[i]!!)) {
            i++
        }
        if (i >= array.size) {
            i = array.size - 1
        }

        when (array[i]) {
            "/enforcelogin" -> {
                LoginManager.getInstance()
                    .handelAuthProviderToken(data)

                setIntent(null)
            }

            "/selecttapp" -> handleSelectTappIntent(data)
            "/selectlocation" -> handleSelectLocationIntent(intent, data)
            "/login" -> handleLoginIntent(data)
            else -> {}
        }
    }

    /**
     * Handles NFC discovered.
     */
    private fun handleNfcDiscovered(intent: Intent) {
        UIHandler?.postDelayed({ onNFCReceivedFromService(OnNFCReceivedFromSystemIntentEvent(intent)) }, 200)
    }

    /**
     * Handle a splash intent.
     *
     * @param intent the intent
     */
    private fun handleSplashIntentNotification(intent: Intent) {
        WebDialogWrapper.getInstance()?.dismissAll(null, false)

        if (NativeDialog.isDialogOpen()) {
            NativeDialog.dismiss()
        }

        if (intent.hasExtra("emailBundle")) {
            handleOpenEmail(intent)

            animateMainLayout()
            return
        }

        val type = if (intent.hasExtra("type")) intent.getStringExtra("type") else null

        if (intent.hasExtra("id") && intent.hasExtra("type")) {
            if (type != null && type.contains("rss-")) {
                val tappName = type.replace("rss-", "") // Tapp Name => Tapp IntrnalName

                showHideChaynsSiteView(false)
                UIHandler?.postDelayed({
                    EventBus.getInstance()
                        .post(OnSelectTapEvent(tappName, null, _type = OnSelectTapEvent.TapEventType.NAME))
                }, 200)

                animateMainLayout()
                setIntent(null)
                return
            }

            if (intent.hasExtra("chaynsSite")) {
                chaynsSiteBundle = intent.getBundleExtra("chaynsSite")
            }

            if (chaynsSiteBundle != null) {
                if (TabManager.getINSTANCE().currentTappId != SlitteApp.getFirstTappId()) {
                    selectFirstTapp()
                }

                if (chaynsSiteBundle != null) {
                    chaynsSiteBundle!!.putBoolean("BUNDLE_SHOW_ANIMATION_IN", false)
                }
                if (processIntentAsync) {
                    processIntentAsync = false
                }

                Handler(Looper.getMainLooper()).postDelayed({
                    createChaynsSiteView(chaynsSiteBundle)
                    chaynsSiteBundle = null
                    setIntent(null)
                }, 200)

                return
            }
        }

        var tappId = -1
        val lastSelectedTapp =
            intent.getIntExtra("PREF_LAST_SELECTED_TAPP", -1)
        if (intent.hasExtra("tappId")) {
            try {
                tappId = intent.getStringExtra("tappId")?.toInt() ?: -1
            } catch (ex: Exception) {
                ex.printStackTrace()
            }

            if (tappId >= 0 && tappId != lastSelectedTapp) {
                chaynsSiteBundle = if (intent.hasExtra("chaynsSite")) {
                    intent.getBundleExtra("chaynsSite")
                } else {
                    null
                }

                if (chaynsSiteBundle != null) {
                    if (TabManager.getINSTANCE().currentTappId != SlitteApp.getFirstTappId()) {
                        selectFirstTapp()
                    }

                    if (chaynsSiteBundle != null) {
                        chaynsSiteBundle!!.putBoolean("BUNDLE_SHOW_ANIMATION_IN", false)
                    }
                    if (processIntentAsync) {
                        processIntentAsync = false
                    }

                    if (tappId > 0) {
                        switchingToMainAccount()
                    }

                    Handler(Looper.getMainLooper()).postDelayed({
                        animateMainLayout()
                        createChaynsSiteView(chaynsSiteBundle)
                        chaynsSiteBundle = null
                        setIntent(null)
                    }, 200)

                    return
                } else {
                    animateMainLayout()
                }

                pushUrl = null
                pushUrlParam = null

                val pushAction = if (intent.hasExtra("INTENT_EXTRA_PUSH_ACTION"))
                    intent.getStringExtra("INTENT_EXTRA_PUSH_ACTION")
                else
                    null

                if (intent.hasExtra("INTENT_EXTRA_URL_EXTERN")) {
                    pushUrl = intent.getStringExtra("INTENT_EXTRA_URL_EXTERN")
                    pushTabId = tappId
                    if (pushUrl != null && pushUrl!!.contains("?")) {
                        pushUrlParam = pushUrl!!.substring(pushUrl!!.indexOf("?") + 1)
                    }
                }

                pageChangeListenerResponse =
                    PageChangeListenerCall.PageChangeListenerResponse(
                        PageChangeListenerCall.ChangeType.PUSH_NOTIFICATION.value,
                        "pushNotification",
                        PageChangeListenerCall.PageChangeCallbackObject(
                            null,
                            tappId,
                            pushUrlParam,
                            resources.getInteger(R.integer.locationid),
                            pushAction,
                            pushUrl,
                            null
                        )
                    )

                if (pageListenerTypes != null && pageListenerTypes!!.size > 0 && pageListenerTypes!!.contains(
                        PageChangeListenerCall.ChangeType.PUSH_NOTIFICATION.value
                    )
                ) {
                    if (pageChangeListenerResponse != null && pageChangeListenerCallback != null) {
                        pageChangeListenerCallback!!.callback(
                            pageChangeListenerResponse!!
                        )
                    }
                    pageChangeListenerResponse = null
                }

                setIntent(null)
            } else {
                animateMainLayout()

                setIntent(null)
            }
        } else if (intent.hasExtra("type")) {
            animateMainLayout()

            if ("ShowTapp".equals(type, ignoreCase = true)) {
                val tappName = intent.getStringExtra("tappname")

                if (tappName != null) {
                    val currentTappId = tappName.toIntOrNull() ?: -1

                    if (currentTappId != lastSelectedTapp) {
                        if (navigationManager.isShowLocation) {
                            showHideChaynsSiteView(false)
                        }

                        if (currentTappId > 0) {
                            UIHandler?.postDelayed({
                                EventBus.getInstance()
                                    .post(
                                        OnSelectTapEvent(
                                            currentTappId,
                                            null,
                                            OnSelectTapEvent.TapEventType.TAPPID,
                                            false
                                        )
                                    )
                            }, 200)
                        } else {
                            UIHandler?.postDelayed(
                                { EventBus.getInstance().post(OnSelectTapEvent(tappName, null)) },
                                200
                            )
                        }
                        setIntent(null)
                    }
                }
            }
        }
    }

    /**
     * Handle login intent.
     *
     * @param data the data
     */
    private fun handleLoginIntent(data: Uri) {
        val accessToken = data.getQueryParameter("accessToken") ?: return

        LoginManager.getInstance()
            .openTobitSession(LoginTypes.None, accessToken)

        intent.replaceExtras(Bundle())
        intent.setAction("")
        intent.setData(null)
        intent.flags = 0
    }

    /**
     * handle location deep-link
     */
    private fun handleSelectLocationIntent(intent: Intent, data: Uri) {
        val additionalParams: MutableList<Triple<String, String, Boolean>> = ArrayList()

        var targetUri = data.getQueryParameter("targetUri")

        if (intent.hasExtra("CHAYNS_INTENT_EXTRA_TARGETURI")) {
            targetUri = intent.getStringExtra("CHAYNS_INTENT_EXTRA_TARGETURI")
        }

        var url: String? = null

        if (targetUri != null) {
            url = Uri.decode(targetUri)
        }

        var siteId = data.getQueryParameter("siteId")

        if (intent.hasExtra("CHAYNS_INTENT_EXTRA_SITEID")) {
            siteId = intent.getStringExtra("CHAYNS_INTENT_EXTRA_SITEID")
        }

        var tappId = data.getQueryParameter("tapp")
        if (data.getQueryParameter("tappId") != null) {
            tappId = data.getQueryParameter("tappId")
        }

        if (intent.hasExtra("CHAYNS_INTENT_EXTRA_TAPPID")) {
            tappId = intent.getStringExtra("CHAYNS_INTENT_EXTRA_TAPPID")
        }

        var tappAction = data.getQueryParameter("tappAction")

        if (intent.hasExtra("CHAYNS_INTENT_EXTRA_TAPPACTION")) {
            tappAction = intent.getStringExtra("CHAYNS_INTENT_EXTRA_TAPPACTION")
        }

        var mainColor: String? = null
        var colorMode = 0

        if (siteId != null) {
            if (url == null) {
                url = "https://chayns.net/$siteId"
                if (tappId != null) {
                    url += "/tapp/index/$tappId"
                }
            }

            val myTapp = MyChaynsPushManager.getINSTANCE().getMyChaynsPushData(siteId)

            if (myTapp != null) {
                mainColor = myTapp.color

                colorMode = myTapp.colorMode

                if (mainColor?.contains("#") != true) {
                    mainColor = "#$mainColor"
                }
            }
        }

        if (url == null) return

        if (tappAction != null) {
            additionalParams.add(Triple("tappAction", tappAction, false))
        }

        val additionalParamString = getQueryFromChaynsProtocol(data, additionalParams)

        var bundle: Bundle? = null

        if (intent.hasExtra("location_settings")) {
            bundle = intent.getBundleExtra("location_settings")
        }

        if (bundle == null) {
            bundle = Bundle()
            bundle.putString("INTENT_EXTRA_URL_EXTERN", url)
            bundle.putString("INTENT_EXTRA_TITLE", null)
            bundle.putString("INTENT_MAIN_COLOR", mainColor)
            bundle.putString("INTENT_COLOR_MODE", colorMode.toString())
            bundle.putString("INTENT_SITEID", siteId)
            bundle.putBoolean("INTENT_LOGIN", true)
            bundle.putString("TAPP_ID_URL", null)
            bundle.putString("TAPP_ID", tappId)
            bundle.putString("TAPP_ADDITIONAL_PARAM", additionalParamString)
            bundle.putBoolean("INTENT_NOPUSHNOTIFICATION", true)
            bundle.putBoolean("BUNDLE_SHOW_ANIMATION_IN", false)
            bundle.putBoolean("BUNDLE_SHOW_ANIMATION_OUT", false)
            bundle.putBoolean("BUNDLE_FORCE_SELECT_LOCATION", true)
        }

        chaynsSiteBundle = bundle

        if (navigationManager.isChaynsLocationFragmentCreated) {
            navigationManager.showHideChaynsLocationFragment(SlitteApp.getFirstTappId(), true)
            onLocationAnimationInStart()
            onLocationAnimationInEnd()
        } else {
            if (TabManager.getINSTANCE().currentTappId != SlitteApp.getFirstTappId()) {
                selectFirstTapp()
            }
        }

        if (processIntentAsync) {
            processIntentAsync = false
        }

        if (chaynsSiteBundle != null) {
            Handler(Looper.getMainLooper()).postDelayed({
                createChaynsSiteView(chaynsSiteBundle)
                chaynsSiteBundle = null
            }, 500)
        }

        setIntent(null)
    }

    /**
     * handle select tapp deep-link
     */
    private fun handleSelectTappIntent(data: Uri) {
        val tappPage = getQueryFromChaynsProtocol(data, null)
        var tappId = data.getQueryParameter("InternalName")
        if (tappId != null) {
            onSelectTabEvent(
                OnSelectTapEvent(
                    tappId,
                    tappPage,
                    _type = OnSelectTapEvent.TapEventType.NAME
                )
            )
            setIntent(null)
            this.startedWithIntent = true
            return
        }
        tappId = data.getQueryParameter("ShowName")
        if (tappId != null) {
            onSelectTabEvent(
                OnSelectTapEvent(
                    tappId,
                    tappPage,
                    _type = OnSelectTapEvent.TapEventType.TEXT
                )
            )
            setIntent(null)
            this.startedWithIntent = true
            return
        }
        var value = data.getQueryParameter("Position")
        if (data.getQueryParameter("Position") != null) {
            onSelectTabEvent(OnSelectTapEvent(value?.toIntOrNull() ?: -1, tappPage, OnSelectTapEvent.TapEventType.POSITION, false))
            setIntent(null)
            this.startedWithIntent = true
            return
        }

        val tappAction: String? = data.getQueryParameter("tappAction")
        if (!TextUtils.isEmpty(tappAction) && tappAction.equals("scan_qr", ignoreCase = true)) {
            val delay = (if (SlitteActivity.isFirstStart) 2000 else 1000).toLong()

            Handler(Looper.getMainLooper()).postDelayed({
                openScannerWithShortcut = true
                openSlidingQRScanner()
                setIntent(null)
                this.startedWithIntent = true
            }, delay)

            return
        }

        var selectedTab = data.getQueryParameter("TappID")
        if (selectedTab == null) {
            selectedTab = data.getQueryParameter("tappId")
            if (selectedTab == null) {
                selectedTab = SlitteApp.getFirstTappId().toString() + ""
            }
        }
        selectedTab.toIntOrNull()?.also {
            onSelectTabEvent(OnSelectTapEvent(it, tappPage, OnSelectTapEvent.TapEventType.TAPPID, false))
            setIntent(null)
            this.startedWithIntent = true
        }
    }

    private fun handleSelectCCIntent(data: Uri) {
        try {
            queryBuilder = "?tappAction=cc&ccUrl=" + URLEncoder.encode(data.toString(), "UTF-8")
            if (navigationManager.isShowLocation) {
                centerIcon?.setImageDrawable(null)
                externalUrl = null
            }
            onSelectTabEvent(
                OnSelectTapEvent(
                    SlitteApp.getFirstTappId(),
                    queryBuilder,
                    OnSelectTapEvent.TapEventType.FIRSTTAPP,
                    false
                )
            )
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    private fun handleQuizIntent(data: Uri) {
        try {
            queryBuilder = "?tappAction=quiz&quizUrl=" + URLEncoder.encode(data.toString(), "UTF-8")
            if (navigationManager.isShowLocation) {
                closeChaynsSiteView()
                centerIcon?.setImageDrawable(null)
                externalUrl = null
            }
            onSelectTabEvent(
                OnSelectTapEvent(
                    SlitteApp.getFirstTappId(),
                    queryBuilder,
                    OnSelectTapEvent.TapEventType.FIRSTTAPP,
                    false
                )
            )
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Nothing is done when the URI has no path. A matching tapp is only opened when it is in the
     * bottom navigation list.
     */
    private fun handleChaynsDeRedirectIntent(data: Uri) {
        val path = data.path ?: return
        val queryMap = data.query
        // chayns.de paths that are mapped to a fixed tapp id
        val tappIdAssociation = mapOf("/inbox" to smartClientTappId, "/id" to 552789, "/nearby" to 394940)

        val targetTapp = SlitteApp.myChaynsBottomNavigationTapps.firstOrNull { tapp ->
            tapp.customUrl?.contains(path, true) ?: false || tappIdAssociation[path] == tapp.tappID
        } ?: return

        // Reselecting the current tapp with no query would change nothing, so it is skipped. A
        // query still forces a reselect.
        if (targetTapp.tappID == TabManager.INSTANCE.currentTappId && queryMap == null) {
            return
        }
        // The redirect ends here only when startIntercomApp returns true. Otherwise it falls
        // through to a normal tapp selection.
        if (targetTapp.tappID == 251441 && startIntercomApp(this, queryMap)) {
            return
        }

        if (targetTapp.tappID == smartClientTappId) {
            openDavid3Location(false)
        }

        // The action clears its own reference after it runs, so a stored action runs at most once.
        chaynsDeRedirectAction = Runnable {
            if (targetTapp.tappID == smartClientTappId) {
                selectSmartClient(true, null)
            } else {
                onSelectTabEvent(OnSelectTapEvent(targetTapp.tappID, queryMap, OnSelectTapEvent.TapEventType.TAPPID, false))
            }
            chaynsDeRedirectAction = null
        }

        // On a first start the action is not posted here and stays stored in
        // chaynsDeRedirectAction.
        if (!isFirstStart) {
            // The smart client selection waits 1000 ms, after openDavid3Location above has been
            // started.
            if (targetTapp.tappID == smartClientTappId) {
                Handler(Looper.getMainLooper()).postDelayed(chaynsDeRedirectAction!!, 1000)
            } else {
                Handler(Looper.getMainLooper()).post(chaynsDeRedirectAction!!)
            }
        }
    }

    /**
     * Builds a query string from the URI. Returns null for a null URI, when no parameter remains,
     * or on any exception. Example: "?siteId=1&x=2" with forced ("y","3",false) gives "?x=2&y=3".
     */
    private fun getQueryFromChaynsProtocol(uri: Uri?, forcedParams: List<Triple<String, String, Boolean>>?): String? {
        if (uri == null) {
            return null
        }

        return try {
            var returnValue: String? = null

            val queryString = StringBuilder()
            var hasParams = false

            val queryNames: Set<String> = uri.queryParameterNames

            queryNames.forEach { queryName ->
                if (!(queryName.equals("siteId", true) || queryName.equals("tappId", true))) {
                    uri.getQueryParameter(queryName)?.let { queryValue ->
                        queryString.append("&$queryName=$queryValue")
                        hasParams = true
                    }
                }
            }

            forcedParams?.forEach { forcedParam ->
                val key = forcedParam.first
                val value = forcedParam.second
                val overwrite = forcedParam.third

                // A forced param with overwrite set is appended even when the key is already
                // present.
                if (overwrite || !queryString.contains(key)) {
                    queryString.append("&$key=$value")
                    hasParams = true
                }
            }

            if (hasParams) {
                // Every entry starts with "&", so only the leading one becomes "?".
                returnValue = queryString.toString().replaceFirst("&", "?")
            }

            returnValue
        } catch (ex: Exception) {
            Log.e(TAG, "Failed to get parameters", LogData().add("ex", ex))
            null
        }
    }

    private fun animateMainLayout() {
        if (!isFirstStart) {
            return
        }

        animateMainLayoutAlpha()
    }

    private fun animateMainLayoutAlpha() {
        // Fades the bottom navigation in from 0 to 1 over 3000 ms.
        val alphaAnimator = ValueAnimator.ofFloat(0F, 1F).apply {
            duration = 3000
        }

        alphaAnimator.addUpdateListener { animation ->
            val currentAlpha = animation.animatedValue as Float

            rlBottomNavigationViewContainer?.alpha = currentAlpha

            // The first update already has an alpha below 0.9. The flag limits this to one
            // scheduling for the life of the activity.
            if (currentAlpha < 0.9f && !animationStarted) {
                animationStarted = true
                Handler(Looper.getMainLooper()).postDelayed({
                    if (customBottomNavigationView != null) {
                        val menuIconPosition = 0
                        val menuItem = customBottomNavigationView?.getMenuItemAt(menuIconPosition)
                        var iconView: ImageView? = null
                        if (menuItem != null) {
                            iconView = menuItem.iconView
                        }
                        // The APNG animation runs 2000 ms later, only if the first menu item has
                        // an icon view by then.
                        if (iconView != null) {
                            animateChaynsAPNG()
                        }
                    }
                }, 2000)
            }
        }

        runOnUI {
            val animation = slidingUpPanelLayout.getAnimate(null, 0f)
            animation?.duration = 3000
            animation?.start()

            // The screen size is recalculated 1000 ms into the 3000 ms panel animation.
            Handler(Looper.getMainLooper()).postDelayed({
                handleScreenSizeChanged(true, 0)
            }, 1000)
        }
    }

    private fun animateMainLayoutPosition() {
        val centerLocationIconsDp = 150

        val animatorSet = AnimatorSet()

        val centerLocationIcons = centerLocationIconsDp.dpToPx()

        // The bottom navigation and the sliding panel both move from 150 dp below to their resting
        // place over 500 ms together. Views without an animator are left out.
        val bottomNavAnimator = rlBottomNavigationViewContainer?.let {
            ObjectAnimator.ofFloat(it, "translationY", centerLocationIcons.toFloat(), 0f)?.apply {
                addListener(SlitteActivityAnimateMainLayoutPositionListener(it, this@SlitteActivity))
            }
        }

        val animationList = ArrayList<Animator>()
        if (bottomNavAnimator != null) {
            animationList.add(bottomNavAnimator)
        }

        val slidingPanelAnimation = slidingUpPanelLayout.getAnimate(centerLocationIcons.toFloat(), 0f)
        if (slidingPanelAnimation != null) {
            animationList.add(slidingPanelAnimation)
        }

        animatorSet.duration = 500
        animatorSet.playTogether(animationList)

        CoroutineScope(Dispatchers.Main).launch {
            animatorSet.start()
        }
    }

    private fun onWentToBackground() {
        Log.v(TAG, "onWentToBackground")
        navigationManager.onBackground()
    }

    /**
     * Stops stream playback, unless background play is enabled, and always stops
     * AppStartAudioService. It does neither while a process named after this package is in the
     * foreground.
     */
    private suspend fun stopAppTask() {
        Log.v(TAG, "StopAppTask")
        val activityManager = SlitteApp.appContext?.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
        val audioPlayIntent = Intent(SlitteApp.appContext, AudioStreamService::class.java)
        audioPlayIntent.action = "com.Renrivo.android.slitte.STOP_STREAM"
        if (activityManager != null) {
            val taskList = activityManager.runningAppProcesses
            // With no process list, the stream is only stopped if it is marked as playing, and
            // audioStreamService is flagged.
            if (taskList == null) {
                if (!Preferences.getPreference(SlitteApp.appContext, "PREF_AUDIO_PLAY_IN_BACKGROUND", false)) {
                    if (SlitteApp.isPlayStream()) {
                        try {
                            SlitteApp.appContext?.startServiceIntent(audioPlayIntent)
                            SingletonServiceManager.audioStreamService = true
                            SlitteApp.setPlayStream(false)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
                SlitteApp.appContext?.stopService(Intent(SlitteApp.appContext, AppStartAudioService::class.java))

                return
            }

            // the app is still in the foreground, so nothing is stopped
            val packageName: String? = SlitteApp.appContext?.packageName
            for (taskInfo in taskList) {
                if (taskInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && taskInfo.processName == packageName) {
                    return
                }
            }
        }

        // A missing ActivityManager also leads here. This path sends the stop intent without
        // checking isPlayStream.
        if (!Preferences.getPreference(SlitteApp.appContext, "PREF_AUDIO_PLAY_IN_BACKGROUND", false)) {
            try {
                SlitteApp.appContext?.startServiceIntent(audioPlayIntent)
                SlitteApp.setPlayStream(false)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        SlitteApp.appContext?.stopService(Intent(SlitteApp.appContext, AppStartAudioService::class.java))
    }

    private fun clearWebView(m: WebView) {
        // The view is detached from its parent and its pending callbacks are removed before
        // destroy().
        val vp = m.parent as? ViewGroup
        vp?.removeView(m as View)
        if (m.handler != null) {
            m.handler.removeCallbacksAndMessages(null)
        }
        m.removeAllViews()
        m.destroy()
    }

    fun hideChaynsLogo() {
        ivChaynsLogo?.let {
            if (it.visibility != View.GONE) {
                it.visibility = View.GONE
            }
        }

        if (isFirstLogoShown) {
            isFirstLogoShown = false
            val loader: ImageView? = findViewById(R.id.tempIconCenter)
            runOnUiThread {
                loader?.visibility = View.GONE
            }
        }

        runOnUiThread { hideFirstImage() }

        SlitteApp.setActivityRotation(this)
        // Clears the flag so later intents are processed synchronously again.
        processIntentAsync = false
    }

    private fun hideFirstImage() {
        if (!isFirstImageShown) {
            return
        }

        val notificationPermissionsAsked = "PREFERENCE_ASKED_FOR_NOTIFICATION_PERMISSION"
        // The notification permission prompt is shown at most once, tracked by this preference.
        if (!Preferences.getPreference(this@SlitteActivity, notificationPermissionsAsked, false)) {
            Preferences.setPreference(this@SlitteActivity, notificationPermissionsAsked, true)
            PermissionManager.checkAndShowNotificationPermission(this@SlitteActivity)
        }

        val rlHome = findViewById<View?>(R.id.tempBackground)

        val animZoom = AnimationUtils.loadAnimation(this@SlitteActivity, R.anim.fade_out)
        animZoom.duration = 300
        animZoom.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}
            override fun onAnimationEnd(animation: Animation) {
                runOnUiThread {
                    rlTempBackground.visibility = View.GONE
                }
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })

        runOnUI {
            rlHome?.startAnimation(animZoom)
            // The flag is cleared when the fade starts. rlTempBackground is only hidden when the
            // 300 ms fade ends.
            isFirstImageShown = false
        }
    }

    fun setToolbarBackgroundColor(close: Boolean) {
        setToolbarBackgroundColor(close, false, this@SlitteActivity)
    }

    fun setToolbarBackgroundColor(close: Boolean, activity: Activity) {
        setToolbarBackgroundColor(close, false, activity)
    }

    private fun isCurrentBackgroundColor(view: View?, color: Int): Boolean {
        // Returns false for a null view or a background that is not a ColorDrawable.
        return (view?.background as? ColorDrawable)?.color == color
    }

    fun setChaynsLocationColors(invalidate: Boolean = true) {
        val fragment: ChaynsLocationFragment? = navigationManager.chaynsLocationFragment
        if (fragment == null) {
            return
        }
        // A sticky location keeps its web view colors. The mode and main color are still stored on
        // the fragment below.
        if (!fragment.isStickyLocation) {
            runOnUiThread {
                val view: ChaynsLocationWebView? = fragment.webView
                if (view != null) {
                    // With no site mode received yet, the web view is colored as LIGHT.
                    val mode = chaynsSiteColorMode ?: ColorManager.MODE.LIGHT
                    view.setBackgroundColor(getTappBackground(mode, chaynsSiteViewColor))
                }
            }

            if (invalidate) {
                runOnUiThread {
                    val view: ChaynsLocationWebView? = fragment.webView
                    view?.invalidate()
                }
            }
        }

        fragment.colorMode = chaynsSiteColorMode
        fragment.chaynsSiteMainColor = chaynsSiteViewColor
    }

    private fun setStatusBarColor(isClosing: Boolean = false) {
        // While the first image is shown, centerIcon stays visible.
        if (isFirstImageShown) {
            return
        }

        runOnUiThread {
            centerIcon?.visibility = View.GONE
        }
    }

    internal fun setBackgroundColor(mode: String?) {
        setBackgroundColor(mode, true)
    }

    private fun setBackgroundColor(mode: String?, updateToolbar: Boolean) {
        // A null mode leaves the previous chaynsSiteColorMode unchanged.
        if (mode == null) {
            Log.v(TAG, "setBackgroundColor -> null")
            return
        }

        Log.v(TAG, "setBackgroundColor -> $mode")
        // "1" maps to DARK and "2" maps to PURE. Any other string falls back to LIGHT.
        chaynsSiteColorMode = when {
            mode == "1" -> ColorManager.MODE.DARK
            mode == "2" -> ColorManager.MODE.PURE
            else -> ColorManager.MODE.LIGHT
        }
        resetPanelContainerBackground()
    }

    /**
     * Returns white when mainColor is null. Otherwise the color is mixed toward a mode-specific
     * color: 7% white in LIGHT, 10% BACKGROUND10 in DARK, and 0% in PURE. Any other mode keeps
     * percent 0 and mixColor 0.
     */
    private fun getTappBackground(colorMode: ColorManager.MODE, mainColor: String?): Int {
        return mainColor?.let {

            // Accepts the color with or without a leading "#", so "FF0000" and "#FF0000" parse the
            // same way.
            val parsedColor = if (mainColor.indexOf("#") < 0) "#$mainColor" else mainColor

            var percent = 0f
            var mixColor = 0

            when (colorMode) {
                ColorManager.MODE.LIGHT -> {
                    mixColor = ColorManager.COLORS.WHITE.color
                    percent = .07f
                }
                ColorManager.MODE.DARK -> {
                    mixColor = ColorManager.COLORS.BACKGROUND10.color
                    percent = .1f
                }
                ColorManager.MODE.PURE -> {
                    mixColor = ColorManager.COLORS.WHITE.color
                    percent = 0f
                }
                else -> {
                }
            }

            // If the string cannot be parsed, the same mix is applied to white, so a bad color
            // never escapes this method.
            try {
                ColorManager.getINSTANCE().calculateColor(percent, Color.parseColor(parsedColor), mixColor)
            } catch (e: Exception) {
                e.printStackTrace()
                ColorManager.getINSTANCE().calculateColor(percent, Color.WHITE, mixColor)
            }

        } ?: Color.WHITE
    }

    /**
     * Returns the largest power of two that keeps both halved dimensions above the request, and 1
     * if the image already fits. For example, a 4000x3000 image with a 1000x750 request gives
     * halves of 2000x1500. A factor of 2 still passes, but 2000/2 = 1000 does not, so the result
     * is 2 and the image decodes at 2000x1500.
     */
    private fun calculateInSampleSize(options: BitmapFactory.Options, reqWidth: Int, reqHeight: Int): Int {
        // Raw height and width of image
        val height = options.outHeight
        val width = options.outWidth
        var inSampleSize = 1

        if (height > reqHeight || width > reqWidth) {

            val halfHeight = height / 2
            val halfWidth = width / 2

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while (halfHeight / inSampleSize > reqHeight
                    && halfWidth / inSampleSize > reqWidth) {
                inSampleSize *= 2
            }
        }

        return inSampleSize
    }

    private fun decodeSampledBitmap(fileName: String, reqWidth: Int, reqHeight: Int): Bitmap? {
        return try {
            // First decode with inJustDecodeBounds=true to check dimensions
            val options = BitmapFactory.Options()
            // The first pass reads only outWidth and outHeight and allocates no pixels.
            options.inJustDecodeBounds = true
            BitmapFactory.decodeFile(fileName, options)

            // Calculate inSampleSize
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight)

            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false
            BitmapFactory.decodeFile(fileName, options)
        } catch (e: Exception) {
            Log.e(TAG, e, "decodeSampledBitmap")
            null
        }
    }

    private fun setContainerBackground() {
        val locationSettings = SettingsManager.getINSTANCE(this).locationSettings
        val ivContainerBackground = findViewById<ImageView?>(R.id.ivContainerBg)
        val vContainerOverlay = findViewById<View>(R.id.vContainerOverlay)

        val design = locationSettings?.design
        val backColorStr = design?.backgroundColor
        val opacity = design?.canvasOpacity ?: 1f
        var color = 0
        if (backColorStr != null) color = Color.parseColor(backColorStr)

        // A parsed value of 0 (fully transparent black) counts as "no color" and falls through to
        // the background image.
        if (color != 0) {
            val finalColor = color
            // View updates are posted with runOnUiThread, so this method may be called from a
            // worker thread.
            runOnUiThread {
                ivContainerBackground?.setImageDrawable(null)
                rlMainContent.setBackgroundColor(finalColor)
            }
        } else {

            val file = File(FileManager.getImagePath(SlitteApp.appContext, FileManager.eImageTypes.BackgroundImage, "app_background.png"))

            if (file.exists()) {

                val bounds = BitmapFactory.Options()
                bounds.inJustDecodeBounds = true
                BitmapFactory.decodeFile(file.path, bounds)

                // The request equals the file's own bounds, so calculateInSampleSize returns 1 and
                // the image is decoded at full size.
                val reqWidth = bounds.outWidth
                val reqHeight = bounds.outHeight

                val image = decodeSampledBitmap(file.absolutePath, reqWidth, reqHeight)

                if (image != null) {
                    val drawable = BitmapDrawable(resources, image)
                    runOnUiThread { ivContainerBackground?.setImageDrawable(drawable) }
                }
            }
        }

        var overlayColor = if (SettingsManager.getINSTANCE(this).themeMode == ColorManager.MODE.DARK) ColorManager.getINSTANCE().toolbar else Color.parseColor("#FFF9F9F9")

        // Opacity defaults to 1 (no change). A value of -1 or lower replaces the overlay with the
        // tapp background color.
        if (opacity > -1) {
            overlayColor = getColorWithAlpha(overlayColor, opacity)

        } else {
            overlayColor = ColorManager.getINSTANCE().tappBackground
        }

        val finalColor1 = overlayColor
        runOnUiThread { vContainerOverlay.setBackgroundColor(finalColor1) }
    }

    fun setBottomNavigationBarColor() {
        var themeMode = SettingsManager.getINSTANCE(this).themeMode

        // A stored PREF_DARK_MODE_TEST overrides the theme mode from settings.
        if (Preferences.exists(SlitteApp.appContext, "PREF_DARK_MODE_TEST"))
            themeMode = if (Preferences.getPreference(SlitteApp.appContext, "PREF_DARK_MODE_TEST", false)) ColorManager.MODE.DARK else ColorManager.MODE.LIGHT

        val instance = ColorManager.getINSTANCE() ?: return

        val tappBackground = instance.toolbar
        var inactiveColorLight = ContextCompat.getColor(this, R.color.custom_bootom_nav_bar_inactive_light_mode)
        val activeColorLight: Int
        val inactiveColorDark: Int
        val activeColorDark: Int

        if (themeMode == ColorManager.MODE.DARK) {
            // dark
            activeColorLight = instance.bodyText

            inactiveColorDark = Color.parseColor(if (SlitteApp.isHighTextContrastEnabled()) "#ffffff" else "#818181")
            activeColorDark = inactiveColorDark
        } else {
            // light

            val tappTextColor = Color.parseColor("#FFF9F9F9")
            inactiveColorLight = ContextCompat.getColor(this, R.color.custom_bootom_nav_bar_inactive_dark_mode)
            activeColorLight = instance.dialogButtonBackgroundActive
            inactiveColorDark = Color.parseColor(if (SlitteApp.isHighTextContrastEnabled()) "#000000" else "#aaaaaa")
            activeColorDark = inactiveColorDark
        }

        // ColorStateList uses the first matching entry. The checked entry must come first, or a
        // checked, enabled item would take the enabled color instead. Because activeColorDark
        // equals inactiveColorDark, only the checked state gets a distinct color.
        val states = arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf(android.R.attr.state_enabled), intArrayOf(-android.R.attr.state_checked), intArrayOf(-android.R.attr.state_enabled))
        val colorScheme = intArrayOf(activeColorLight, inactiveColorDark, inactiveColorDark, activeColorDark)
        val colorStateList = ColorStateList(states, colorScheme)
        bottomNavigationView.itemIconTintList = colorStateList
        bottomNavigationView.itemTextColor = colorStateList
    }

    /**
     * Scales the color's existing alpha rather than replacing it. For example, alpha 255 with
     * percent 0.5 gives 127.5, which rounds to 128.
     */
    private fun getColorWithAlpha(color: Int, percent: Float): Int {
        return Color.argb((Color.alpha(color) * percent).roundToInt(), Color.red(color), Color.green(color), Color.blue(color))
    }

    private fun checkRenewTokenReload() {
        reloadChaynsSVCRequests()
        reloadChaynsSVCGRPCRequests()
        WebDialogWrapper.getInstance()?.checkReloadOnRenewToken()
        chaynsCodesWebView?.checkReloadOnRenewToken()
        instance?.locationTrackingService?.onNewToken()
        IntercomThreadActivity.getInstance()?.locationTrackingService?.onNewToken()
        reloadTapp()
        reOpenLocation()
        reOpenIntercom()
    }

    /**
     * Incognito accounts always switch back. Guarded accounts switch unless preventSwitch is true.
     */
    private fun switchingToMainAccount(preventSwitch: Boolean = false) {
        if ((accountsMenu?.isGuardedAccount == true && !preventSwitch) || accountsMenu?.isIncognitoAccount == true) {
            if (accountsMenu?.isIncognitoAccount == true) {
                runOnUiThread {
                    showIncognitoWaitCursor()
                }
            }
            accountsMenu?.setToMainAccountPosition()
            reloadOnSwitchedAccount()
            // The wait cursor is hidden after 4 seconds even when it was never shown (the guarded
            // case).
            Handler(mainLooper).postDelayed({ hideIncognitoWaitCursor() }, 4000)
        }
    }

    fun reloadLanguage(preventReloadId: Int? = null) {
        lifecycleScope.launch {
            for (fragment in navigationManager.allFragments) {
                if (fragment is NewURLFragment) {
                    // Only the fragment whose tab has the given tappID is skipped. Fragments
                    // without a tab are still updated.
                    if (preventReloadId != null) {
                        val tab = fragment.tab
                        if (tab == null || tab.tappID != preventReloadId) {
                            fragment.updateLanguage()
                        }
                    } else {
                        fragment.updateLanguage()
                    }

                }
            }

            IntercomThreadActivity.getInstance()?.reloadToken()
            navigationManager.openChaynsLocationFragment?.updateLanguage()
            alHotCards?.updateLanguage()
            chaynsCodesWebView?.loadCodesAPI()
        }
    }

    /**
     * Reloads chaynsSVC requests if token was expired and is valid again.
     */
    private fun reloadChaynsSVCRequests(forceReload: Boolean = false) {
        // This runs only after an expiry was recorded, unless the reload is forced.
        if (!wasChaynsSVCTokenExpired && !forceReload) {
            return
        }

        val logData = LogstashData().setPersonId(LoginManager.getInstance().getCurrentPersonId() ?: "null")

        // Since && binds tighter than ||, forceReload skips both the expiry check and the login
        // check.
        if (!LoginManager.getInstance().isWebTokenExpired && LoginManager.getInstance().isLoggedIn || forceReload) {
            // The flag is cleared before the requests are sent, so a failed request is not retried
            // by a later call.
            wasChaynsSVCTokenExpired = false

            // Each request has its own try block, so one failure does not stop the others. When
            // the app is in the background nothing is sent, but the flag still logs true.
            var requestedPushRegistration = true
            try {
                if (SlitteApp.isAppForeground) {
                    val intent = SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.PushRegistration)
                    startService(intent)
                }
            } catch (e: Exception) {
                requestedPushRegistration = false
                e.printStackTrace()
                Log.e(TAG, e, "Failed to request PushRegistration after token renew.", logData)
            } finally {
                logData.add("requestedPushRegistration", requestedPushRegistration)
            }

            var requestedUser = true
            try {
                if (SlitteApp.isAppForeground) {
                    val intent = SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.User)
                    startService(intent)
                }
            } catch (e: Exception) {
                requestedUser = false
                e.printStackTrace()
                Log.e(TAG, e, "Failed to request User after token renew.", logData)
            } finally {
                logData.add("requestedUser", requestedUser)
            }

            var requestedSuffixes = true
            try {

                if (SlitteApp.isAppForeground) {
                    val intent = SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.Suffixes)
                    startService(intent)
                }

            } catch (e: Exception) {
                requestedSuffixes = false
                e.printStackTrace()
                Log.e(TAG, e, "Failed to request Tabs after token renew.", logData)
            } finally {
                logData.add("requestedSuffixes", requestedSuffixes)
            }

            Log.i(TAG, "Reload ChaynsSVC requests", logData)

        } else {
            Log.w(TAG, "Reload chaynsSVC failed after token renew. Still expired or missing.", logData)
        }

    }

    private fun reloadChaynsSVCGRPCRequests() {
        // A gRPC user fetch is repeated only if the last one was rejected as unauthorized.
        if (userManager.lastRequestWasUnauthorized) {
            Log.i(TAG, "Reload ChaynsSVC GRPC User requests")
            userManager.fetchUser()
        }
    }

    private fun reOpenLocation() {
        if (wasLocationTokenExpired) {

            if (lastBundle != null) {
                Log.i(TAG, "Reopen Location after token expired.", LogstashData().setPersonId(LoginManager.getInstance().getCurrentPersonId() ?: "null"))

                renewTokenActions()

                if (lastBundle?.getBoolean("INTENT_LOGIN") == true) {
                    // On a thread without a looper, this falls back to the main looper.
                    val looper = Looper.myLooper() ?: Looper.getMainLooper()
                    // A zero delay still defers the call until the current message has finished.
                    Handler(looper).postDelayed({ createChaynsSiteView(lastBundle) }, 0)
                }
            }
        }
    }

    private var headers: HashMap<String, String?>? = null

    /**
     * Stores the bundle of the intercom thread and checks the web token.
     *
     * @return true if the token is expired and loading the thread has to wait
     */
    fun setLastIntercomBundle(bundle: Bundle): Boolean {
        lastIntercomBundle = bundle
        return if (LoginManager.getInstance().isWebTokenExpired) {
            val viewId = bundle.getString("VIEW_ID")
            Log.w(
                TAG,
                "Token expired. Prevent loading Intercom Thread.",
                LogstashData().setPersonId(LoginManager.getInstance().currentPersonId
                        ?: "null").add("viewId", viewId)
            )
            renewTokenActions(true, isIntercom = true)
            true
        } else {
            renewTokenActions()
            false
        }
    }

    /**
     * Handles all steps to open a chayns location (new page or tapp parameters)
     *
     * @param bundle Bundle
     */
    fun createChaynsSiteView(bundle: Bundle?) {
        Log.v(TAG, "createChaynsSiteView")
        if (bundle == null) return

        if (activityPaused) {
            Log.v(TAG, "Opted out of createChaynsSiteView() because activity is paused.")
            return
        }
        // Nothing is opened without an external URL, so all state below stays untouched.
        if (bundle.getString("INTENT_EXTRA_URL_EXTERN") == null) return

        // A pending QR code is forwarded to the location through the bundle.
        if (!TextUtils.isEmpty(currentQrCode)) bundle.putString(
            "SITE_TAPP_QRCODE",
            currentQrCode
        )

        lastBundle = bundle
        login = bundle.getBoolean("INTENT_LOGIN")
        accountsMenu?.hide()
        // For a logged-in open with an expired token, a non-sticky location is not loaded now; it
        // is retried from lastBundle after the delayed renewal. A sticky location keeps loading
        // and only triggers an immediate renewal run.
        if (LoginManager.getInstance().isWebTokenExpired && login) {
            // Calling chaynsLocationUrl with expired token -> set flag
            if (!bundle.getBoolean("BUNDLE_STICKY_LOCATION", false)) {
                Log.w(
                    TAG,
                    "Token expired. Prevent loading Location.",
                    LogstashData().setPersonId(LoginManager.getInstance().currentPersonId
                            ?: "null").add("siteId", bundle.getString("INTENT_SITEID"))
                )
                renewTokenActions(true, isLocation = true)
                return
            } else {
                Log.w(
                    TAG,
                    "Token expired. Prevent loading SmartClient.",
                    LogstashData().setPersonId(LoginManager.getInstance().currentPersonId ?: "null")
                )
                renewTokenActions()
            }
        } else {
            renewTokenActions()
        }

        ChaynsScreenRecordingFactory.getInstance().currentChaynsLocationWebview = bundle
        externalUrl = bundle.getString("INTENT_EXTRA_URL_EXTERN")
        additionParam = bundle.getString("TAPP_ADDITIONAL_PARAM")
        // currentSiteId still holds the previous site here because it is overwritten further down,
        // so this comparison must stay above that assignment. differentLocation is only updated
        // when the location fragment already exists.
        if (navigationManager.isChaynsLocationFragmentCreated) {
            if (!TextUtils.isEmpty(currentSiteId) && currentSiteId == bundle.getString(
                    "INTENT_SITEID"
                )
            ) {
                differentLocation = false
                bundle.putBoolean("BUNDLE_SHOW_ANIMATION_IN", false)
            } else {
                differentLocation = true
            }
        }
        showLocationOutAnimation = bundle.getBoolean("BUNDLE_SHOW_ANIMATION_OUT", true)
        _colorMode = bundle.getString("INTENT_COLOR_MODE")
        chaynsSiteViewColor = bundle.getString("INTENT_MAIN_COLOR")
        currentSiteId = bundle.getString("INTENT_SITEID")
        val isUpdateForTheToolbar = bundle.getInt("INTENT_FRAGMENT_TAPPID") != smartClientTappId
        val myChaynsPushData = MyChaynsPushManager.getINSTANCE().getMyChaynsPushData(currentSiteId)
        // && binds tighter than ||, so this reads (color and mode both set) or (smart client
        // tapp). The smart client tapp always takes this branch, even with null colors.
        if (chaynsSiteViewColor != null && _colorMode != null || !isUpdateForTheToolbar) setBackgroundColor(
            _colorMode,
            isUpdateForTheToolbar
        ) else if (myChaynsPushData != null) {
            // The push data color is prefixed with '#' before it is stored, so it is kept without
            // one.
            chaynsSiteViewColor = "#" + myChaynsPushData.color
            bundle.putString("INTENT_MAIN_COLOR", chaynsSiteViewColor)
            setBackgroundColor(myChaynsPushData.colorMode.toString(), isUpdateForTheToolbar)
        } else {
            chaynsSiteColorMode = ColorManager.getINSTANCE().mode
            val color = ColorManager.getINSTANCE().getColor(1.0f)
            try {
                // The mask drops the alpha byte and %06X zero-pads, e.g. 0xFF0000FF becomes
                // "#0000FF".
                chaynsSiteViewColor = String.format(
                    "#%06X",
                    0xFFFFFF and color
                )
                setBackgroundColor(chaynsSiteColorMode?.ordinal.toString(), isUpdateForTheToolbar)
                bundle.putString("INTENT_MAIN_COLOR", chaynsSiteViewColor)
            } catch (e: Exception) {
                Log.e(TAG, e, "createChaynsSiteView: String.format")
            }
        }
        WebDialogWrapper.getInstance()?.setWebViewDialogServerUrl()

        // Captures the previous showNoSitesView before the next call clears it.
        checkTutorial = showNoSitesView
        setShowNoSitesView(false, true)

        noPushNotification = bundle.getBoolean("INTENT_NOPUSHNOTIFICATION")
        forceSelectLocation = bundle.getBoolean("BUNDLE_FORCE_SELECT_LOCATION")
        // Headers are rebuilt on every call. Authorization is only added when a token exists, and
        // chayns-login mirrors the bundle's login flag.
        headers = hashMapOf()
        val token = LoginManager.getInstance().currentToken
        headers?.let {
            if (token != null) {
                it["Authorization"] = "Bearer $token"
            }
            it["X-mychanys"] = "7214"
            it["chayns-login"] = if (login) "1" else "0"
            it["Accept-Language"] = TobitTextLib.getAppLang()
        }

        externalUrl = bundle.getString("INTENT_EXTRA_URL_EXTERN")
        if (externalUrl == null) return
        bundle.putBoolean("INTENT_ASYNC_LOAD_URL", true)
        Log.v(TAG, "Opening location")
        val tapp = bundle.getString("TAPP_ID")
        // Only a non-empty TAPP_ID leads to the main account switch.
        if (tapp != null && tapp.isNotEmpty()) {
            switchingToMainAccount(bundle.getBoolean("BUNDLE_PREVENT_SWITCH", false))
        }
        // Runs on the IO dispatcher alongside the fragment handling below; nothing waits for it.
        CoroutineScope(Dispatchers.IO).launch {
            LocationAutoLoginHelper.loadAutoLoginSiteIds(this@SlitteActivity)
        }
        handleLocationFragment(bundle)
        // A push entry is created for the site only on login, when pushes are not suppressed and
        // none exists yet.
        if (login && !noPushNotification && !MyChaynsPushManager.getINSTANCE().isMyChaynsPushExist(
                currentSiteId
            )
        ) {
            val pushContents = MyChaynsPushContents()
            pushContents.isEnabled = true
            pushContents.siteId = currentSiteId
            MyChaynsPushManager.getINSTANCE().addMyChaynsPushContents(MyChaynsPushData(pushContents), null)
        }
    }

    fun renewTokenActions(
        activate: Boolean = false,
        isIntercom: Boolean = false,
        isLocation: Boolean = false
    ) {
        // The handler lives in the companion object, so all instances share it. It is bound to the
        // looper of the first caller, or the main looper if that thread has none.
        if (expireTokenActionHandler == null) {
            expireTokenActionHandler = Handler(Looper.myLooper() ?: Looper.getMainLooper())
        }
        // Activating cancels any pending run, so only the latest delayed retry survives. Intercom
        // and location flags are exclusive; with neither set, both keep their values.
        if (activate) {
            expireTokenActionHandler?.removeCallbacks(renewTokenRunnable)
            if (isIntercom) {
                wasIntercomTokenExpired = true
                wasLocationTokenExpired = false
            } else if (isLocation) {
                wasLocationTokenExpired = true
                wasIntercomTokenExpired = false
            }
            expireTokenActionHandler?.postDelayed(
                renewTokenRunnable,
                5000
            )
        } else {
            expireTokenActionHandler?.let { handler -> handler.post(renewTokenRunnable) }
        }
    }

    /**
     * Runs either immediately or 5000 ms after an expired token. While the activity is alive it
     * passes the stored intercom bundle to the chat fragment and retries whichever load was
     * flagged. The flags are cleared before the retry in every case, including when the activity is
     * no longer alive.
     */
    private val isAlive: Boolean
        get() = !isFinishing && !isDestroyed

    private var renewTokenRunnable = Runnable {
        val intercomExpired = wasIntercomTokenExpired
        val locationExpired = wasLocationTokenExpired
        wasLocationTokenExpired = false
        wasIntercomTokenExpired = false
        if (isAlive) {
            lastIntercomBundle?.let { (supportFragmentManager.findFragmentByTag(FRAGMENT_TAG_INTERCOM) as? IChatFragment)?.handleIntercomThread(
                it,
                true
            ) }
            // setLastIntercomBundle checks the token again and, if it is still expired, schedules
            // another delayed run.
            if (intercomExpired) setLastIntercomBundle(lastIntercomBundle!!)
            if (locationExpired && lastBundle != null) createChaynsSiteView(
                lastBundle!!
            )
        }
    }

    /**
     * While paused, the bundle is kept for the next resume instead of touching fragments.
     */
    private fun handleLocationFragment(bundle: Bundle) {
        if (activityPaused) {
            Log.v(TAG, "Opted out of handleLocationFragment() because activity is paused")
            createChaynsSiteOnNextResumeBundle = bundle
            return
        }
        createChaynsSiteOnNextResumeBundle = null
        // Writes the resolved external URL back so the fragment reads the same URL that was stored
        // here.
        bundle.putString("INTENT_EXTRA_URL_EXTERN", externalUrl)
        val stickyLocation = bundle.getBoolean("BUNDLE_STICKY_LOCATION", false)
        runOnUiThread {
            // An existing non-sticky location fragment is reused. For the same site with the first
            // tapp showing, only the tapp is switched through JavaScript; otherwise the location
            // URL is reloaded.
            if (isChaynsSiteViewCreated && !stickyLocation) {
                navigationManager.showHideChaynsLocationFragment(
                    SlitteApp.getFirstTappId(),
                    true
                )
                navigationManager.chaynsLocationFragment?.let {
                    it.setCustomDomain(bundle.getString("BUNDLE_CUSTOM_DOMAIN", null))
                }
                hideChaynsLogo()
                onLocationAnimationInStart()
                if (navigationManager.chaynsLocationFragment?.siteId == currentSiteId && SlitteApp.getCurrentTappId() == SlitteApp.getFirstTappId()) {
                    bundle.getString("TAPP_ID", null)?.let {
                        selectTappJavascript(
                            it.toInt(),
                            additionParam
                        )
                    }
                } else {
                    navigationManager.chaynsLocationFragment?.loadLocationUrl(
                        externalUrl ?: "",
                        additionParam,
                        bundle,
                        SlitteActivityHandleLocationColorCallback(this)
                    )
                }
                if (navigationManager.chaynsLocationFragment?.siteId == currentSiteId) {
                    centerIcon?.visibility = View.GONE
                }
            } else {
                // A visible NewURLFragment is told its tapp is being left before the location
                // replaces it.
                val currentFragment = navigationManager.currentFragment
                val fragment = if (currentFragment is NewURLFragment) currentFragment else null
                if (fragment != null) {
                    val webView: ChaynsWebView? = fragment.webView
                    webView?.chaynsWebView?.tappVisibilityChanged("onLeave")
                }

                navigationManager.lastSelectedTappId = SlitteApp.getFirstTappId()
                navigationManager.openChaynsLocation(bundle, true)
                hideChaynsLogo()
                navigationManager.chaynsLocationFragment?.loadLocationUrl(
                    externalUrl ?: "",
                    additionParam,
                    bundle,
                    SlitteActivityHandleLocationColorCallback(this)
                )

                val locationFragment = navigationManager.chaynsLocationFragment
                // The center icon is only taken from a non-sticky fragment, and the previous one
                // is kept when the fragment has none.
                if (locationFragment == null || !locationFragment.isStickyLocation) {
                    centerIcon = navigationManager.chaynsLocationFragment?.centerIcon ?: centerIcon
                }
            }
            rlBottomNavigationViewContainer?.alpha = 1f
        }
    }

    private fun openDavid3Location(
        inApp: Boolean = false,
        folderEntryId: String? = null,
        params: String? = null
    ) {
        // Nothing opens unless the user is logged in and the smart client tapp exists.
        if (!LoginManager.getInstance().isLoggedIn) return
        val tapp = TabManager.INSTANCE.getTapp(smartClientTappId) ?: return
        // A refreshed token clears the expired flag, so opening works again after a renewal.
        if (wasSmartClientTokenExpired && !LoginManager.getInstance().isWebTokenExpired) {
            wasSmartClientTokenExpired = false
        }
        // While the flag stays set, calls do nothing until the token is valid again.
        if (!wasSmartClientTokenExpired) {
            val davidSiteId = SlitteApp.getDefaultServer()
            // An empty or null entry id keeps the placeholder; "42" becomes "/folders/42".
            val folderId = if (TextUtils.isEmpty(folderEntryId)) null else "/folders/$folderEntryId"
            val urlRule = SlitteURLHelper.checkAndCorrectUrl(
                tapp.url,
                null,
                arrayOf(
                    Pair("##davidSiteId##", davidSiteId ?: "##davidSiteId##"),
                    Pair("##folderId##", folderId ?: "##folderId##")
                ),
                true
            )
            val tappServer = TabManager.INSTANCE.getTapp(smartClientTappId)
            tappServer?.url = urlRule
            val event = OnSelectTapEvent(
                smartClientTappId,
                params,
                OnSelectTapEvent.TapEventType.TAPPID,
                false,
                false,
                false
            )
            // Records the token state at dispatch, so the next call is skipped if it has expired
            // by then.
            wasSmartClientTokenExpired = LoginManager.getInstance().isWebTokenExpired || false
            // Even with zero delay, the selection runs only after the current main-thread message
            // finishes.
            smartClientPageEvent = event
            Handler(Looper.getMainLooper())
                .postDelayed({ onSelectTabEvent(event) }, 0L)
        }
    }

    private fun handleOpenEmail(intent: Intent) {
        val mailId = intent.getStringExtra("NOTIFICATION_EMAIL_ID")
        val siteId = intent.getStringExtra("NOTIFICATION_SERVER_SITEID")
        val folderId = intent.getStringExtra("NOTIFICATION_FOLDER_ID")
        intent.getStringExtra("NOTIFICATION_PERSON_ID") // Not used
        // Clears the activity intent so later reads of it no longer carry these notification
        // extras.
        setIntent(null)
        // All three extras are required; otherwise nothing is opened.
        if (mailId != null && siteId != null && folderId != null) {
            Handler(Looper.getMainLooper()).postDelayed({
                openEmail(siteId, folderId, mailId, null)
            }, 200L)

        }
    }

    fun openEmail(siteId: String, folderId: String?, mailId: String?, type: String?) {
        var url = "https://chayns.de/david/$siteId/folders/$folderId"
        var rest = ""
        // With mailId "5" and type "x", rest becomes "id=5&type=x"; with neither, rest stays
        // empty.
        if (mailId != null || type != null) {
            if (mailId != null) {
                rest += "id=$mailId"
            }
            if (type != null) {
                if (!rest.endsWith("?")) {
                    rest += "&"
                }
                rest += "type=$type"
            }
        }
        if (rest.isNotEmpty()) url += "?$rest"

        val david3fragment =
            navigationManager.getFragmentById(smartClientTappId)

        // Des hier is für die action wenn du von außerhalb der App auf eine Notification klickst
        // und das fenster schon offen ist.

        if (david3fragment is NewURLFragment) {
            // The web view is touched only on the UI thread.
            runOnUiThread {
                val webview = david3fragment.webView
                if (webview != null) {
                    val mailActionCallback = webview.getMailActionCallback()
                    // A page that registered a mail callback gets the mail pushed to it instead of
                    // a reload.
                    if (mailActionCallback != null) {
                        val jsonObject: MutableMap<String, Any> = HashMap()
                        jsonObject["mailPush"] = EmailActionObject(siteId, Email(mailId, folderId, type))
                        mailActionCallback.callback(jsonObject)
                    } else {
                        val headers: MutableMap<String, String> = HashMap()
                        val token = LoginManager.getInstance().getWebToken()
                        // The bearer header is sent only while a web token is present.
                        if (token != null) {
                            headers["Authorization"] = "Bearer $token"
                        }
                        headers["X-mychanys"] = "7214"
                        headers["hotCardsLayoutHeight"] =
                            calculateCardsLayoutHeight(true).toString()
                        webview.loadUrl(url, headers)
                    }
                }
                // Brings the smart client to the front if the mail was opened behind it.
                if (!isSmartClientVisible) {
                    selectSmartClient(tab = null)
                }
            }
        } else {
            // Without a NewURLFragment, the mail opens through openDavid3Location after 2 s, with
            // rest passed as params.
            Handler(Looper.getMainLooper()).postDelayed({
                animateDavidMenu(true)
                openDavid3Location(false, folderId, rest)
            }, 2000L)
        }
    }

    val isChaynsSiteViewCreated: Boolean
        get() = navigationManager.isChaynsLocationFragmentCreated

    fun setChaynsSiteViewCreated(chaynsSiteViewCreated: Boolean) {
        this.chaynsSiteViewCreated = chaynsSiteViewCreated
    }

    /**
     * Updates the bottom margin of the fragment container based on various conditions.
     *
     * @param margin            The desired bottom margin for the fragment container; it is recalculated
     *                          when negative or when the keyboard is closed.
     * @param animate           Indicates whether the margin update should be animated.
     * @param navigationPercent Slide offset of the navigation that scales the calculated margins. */
    fun updateFragmentBottomMargin(
        margin: Int = -1,
        animate: Boolean = false,
        navigationPercent: Float = 0f
    ) {
        var bottomMargin = margin
        // Without RelativeLayout params the margin is left as it is.
        val params = rlFragmentContainer.layoutParams as? RelativeLayout.LayoutParams ?: return
        var hotCardMargin: Int? = null
        // A given non-negative margin is kept only while the keyboard is open; otherwise it is
        // recalculated.
        if (bottomMargin < 0 || !isKeyboardOpen) {
            // The offset falls from 1 to 0 as the navigation slides; navigationPercent 0.25 gives
            // 0.75.
            val dynamicTopOffset = if (!slidingUpPanelLayout.isScannerFullWidth && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                1 - navigationPercent
            } else 1f

            val hasIC = shouldDisplayScanner()

            val icMargin = if (hasIC)
                (
                        resources.getDimension(R.dimen.fragment_bottom_margin_infocenter) *
                                dynamicTopOffset
                        ).toInt()
            else 0

            val smartClientNavSpacing =
                resources.getDimensionPixelSize(R.dimen.smartclient_bottom_navigation_height) -
                        (resources.displayMetrics.density * 3f).toInt()

            // Total is the base height, plus the smart client spacing when it is visible, plus the
            // scanner and hot card offsets.
            bottomMargin = resources.getDimensionPixelSize(R.dimen.bottom_navigation_height).let { base ->
                if (isSmartClientVisible) base + smartClientNavSpacing else base
            }

            var hotCardHeightOffset = 0
            if (alHotCards != null) {
                if (alHotCards!!.visibility == View.VISIBLE &&
                    isChaynsSiteViewVisible &&
                    currentWebView?.showHotCards == true
                ) {
                    val headerHeight = resources.getDimension(R.dimen.hotcard_header_height)
                    val topSpacing = resources.getDimension(R.dimen.hotcard_top_margin)
                    // Header 60 px, top margin 12 px and offset 0.5 give 24 px.
                    hotCardHeightOffset = ((headerHeight - topSpacing) * dynamicTopOffset).toInt()
                }
            }
            // The hot cards are lifted by the info center margin
            hotCardMargin = icMargin
            bottomMargin += icMargin + hotCardHeightOffset
        }

        // The previous animator is stopped and stripped of listeners first, so two animations
        // never write the margin at once.
        CoroutineScope(Dispatchers.Main).launch {
            bottomMarginValueAnimator?.cancel()
            bottomMarginValueAnimator?.removeAllListeners()
            bottomMarginValueAnimator?.removeAllUpdateListeners()
            if (animate) {
                bottomMarginValueAnimator =
                    ValueAnimator.ofInt(params.bottomMargin, bottomMargin).apply {
                        this.setDuration(300)
                        this.addUpdateListener {
                            params.bottomMargin = it.animatedValue as Int
                            rlFragmentContainer.layoutParams = params
                        }
                        start()
                    }
            } else {
                params.bottomMargin = bottomMargin
                rlFragmentContainer.layoutParams = params
                rlFragmentContainer.requestLayout()
            }

            // hotCardMargin is null when the given margin was kept, and the hot cards are then
            // left unchanged.
            hotCardMargin?.let { alHotCards?.updateBottomMargin(it) }
        }
    }

    private fun shouldDisplayScanner(): Boolean {

        // The scanner needs the sliding QR scanner enabled, plus either canShowScanner or a
        // current tapp other than the smart client.
        if (this.canShowScanner() || TabManager.INSTANCE.currentTappId != smartClientTappId) {
            if (SlitteApp.isEnableSlidingQrScanner() == true) {
                return true
            }
        }

        return false
    }

    fun onLocationAnimationInStart() {
        if (navigationManager.chaynsLocationFragment?.isStickyLocation != true) {
            centerIcon = navigationManager.chaynsLocationFragment?.centerIcon
            centerIcon?.visibility = View.VISIBLE
        }

        getChaynsViewIcon(currentSiteId)
        chaynsSiteViewCreated = true

        // After 10 s the center icon and the progress bar are hidden whether loading finished or
        // not.
        Handler(Looper.getMainLooper()).postDelayed({
            centerIcon?.visibility = View.GONE
            pbChaynsWebview?.visibility = View.GONE
        }, 10000L)

        updateFragmentBottomMargin()
    }

    fun onLocationAnimationOutStart() {
        chaynsSiteViewCreated = false

        // The reload for an account switch waits until the location view closes; resetting the
        // flag makes it run once.
        if (isAccountSwitched) {
            forceReloadTapp(SlitteApp.getFirstTappId())
            isAccountSwitched = false
        }

        updateFragmentBottomMargin()
    }

    fun onLocationAnimationInEnd() {
        runOnUiThread {
            val currentFragment = navigationManager.currentFragment
            hideWaitCursor()
            var color = 0
            if (currentFragment is ChaynsLocationFragment) {
                chaynsSiteColorMode =
                    if ((navigationManager.currentFragment as? ChaynsLocationFragment)?.fragmentTappId == resources.getInteger(
                            R.integer.david3_tappid
                        )
                    ) {
                        if (SlitteApp.isDarkModeOn(
                                instance
                            )
                        ) ColorManager.MODE.DARK else ColorManager.MODE.LIGHT
                    } else {
                        (navigationManager.currentFragment as? ChaynsLocationFragment)?.colorMode
                            ?: ColorManager.MODE.LIGHT
                    }
                chaynsSiteViewColor =
                    (navigationManager.currentFragment as? ChaynsLocationFragment)?.chaynsSiteMainColor

                // The fragment is marked shown 500 ms after the animation ends.
                Handler(Looper.getMainLooper()).postDelayed({
                    currentFragment.isShown = true
                }, 500)
            }
            if (currentFragment !is ChaynsLocationFragment) chaynsSiteColorMode = ColorManager.getINSTANCE().mode
            navigationManager.isShowLocation = true
            if (navigationManager.chaynsLocationFragment?.view != null &&
                navigationManager.chaynsLocationFragment?.view?.visibility == View.VISIBLE &&
                navigationManager.chaynsLocationFragment?.isStickyLocation == false
            ) {
                // Hide the info center while a non-sticky location view is visible
                navigationManager.hideInfoCenterFragment()
            }
            animateDavidMenu(false)
            // The light color is the default; the dark one is used only in DARK mode.
            color = ContextCompat.getColor(
                this@SlitteActivity,
                R.color.custom_bootom_nav_bar_background_light_mode
            )
            if (chaynsSiteColorMode == ColorManager.MODE.DARK) {
                // set new colors after animation
                color = ContextCompat.getColor(
                    this@SlitteActivity,
                    R.color.custom_bootom_nav_bar_background_dark_mode
                )
            }
            CoroutineScope(Dispatchers.Main).launch {
                window.navigationBarColor = color
            }
        }
    }

    var lastTapps: ArrayList<Int>? = null
    var geoLocationString: String? = null
    private var permissions: ArrayList<String>? = null
    var orientationListenerCallback: Callback<OrientationListenerCall.OrientationInfo>? = null

    fun onLocationAnimationOutEnd() {
        setSelectedTabItem(TabManager.INSTANCE.currentTappId)
        currentQrCode = null

        rlChaynsContent.post {
            runOnUiThread {
                currentSiteId = null
                if (navigationManager.isShowLocation) {
                    centerIcon?.setImageDrawable(null)
                    externalUrl = null
                    startBleServer(false, null, scanBleCallback)
                    customBottomNavigationView?.refreshSelection()
                }
                if (TabManager.INSTANCE.currentTappId != SlitteApp.getFirstTappId()) {
                    customBottomNavigationView?.selectTapp(TabManager.INSTANCE.currentTappId)
                } else {
                    customBottomNavigationView?.setSelectionIndex(0)
                }
                if (navigationManager.chaynsLocationFragment == null) {
                    setStatusBarColor(true)
                }
                if (cameraPreview.preventCameraStop) {
                    cameraPreview.invokeLastSavedToggleAction()
                }
            }
        }
        chaynsSiteColorMode = null
        resetPanelContainerBackground()
        val fragment = navigationManager.currentFragment
        if (fragment is NewURLFragment) {
            fragment.webView?.onResume()
        }
        if (isSensorForLocation) {
            orientationListenerCallback = null
        }
    }

    fun setChaynsWebviewSettings() {
        if (navigationManager.chaynsLocationFragment?.webView == null) {
            return
        }
        navigationManager.chaynsLocationFragment?.webView?.webViewClient = MyWebViewClient()

        navigationManager.chaynsLocationFragment?.webView?.webChromeClient = object : ChaynsLocationWebChromeClient() {
            override fun onConsoleMessage(consoleMessage: android.webkit.ConsoleMessage): Boolean {
                navigationManager.chaynsLocationFragment?.webView?.fireScriptError(consoleMessage)
                return super.onConsoleMessage(consoleMessage)
            }

            override fun onShowFileChooser(
                webView: WebView,
                filePathCallback: ValueCallback<Array<Uri>>,
                fileChooserParams: FileChooserParams
            ): Boolean {
                handleWebViewOnShowFileChooser(filePathCallback, fileChooserParams)
                return true
            }

            override fun onGeolocationPermissionsShowPrompt(
                origin: String,
                callback: GeolocationPermissions.Callback
            ) {
                geoLocationCallback = callback
                geoLocationString = origin
                PermissionManager.checkPermission(
                    this@SlitteActivity,
                    PermissionManager.PERMISSIONS.LOCATION
                ) { granted ->
                    geoLocationCallback!!.invoke(geoLocationString, granted!!, granted)
                }
            }

            override fun onPermissionRequest(request: PermissionRequest) = ChaynsWebView.answerPermissionRequest(this@SlitteActivity, request)
        }
        navigationManager.chaynsLocationFragment?.webView?.setDownloadListener(DownloadListener { url, userAgent, contentDisposition, mimetype, contentLength ->
            if (url!!.startsWith("blob:")){
                return@DownloadListener
            }
            val i = Intent(Intent.ACTION_VIEW)
            i.data = Uri.parse(url)
            startActivity(i)
        })
        setChaynsLocationColors()
    }

    var chaynsSiteViewInAnimation: Animation? = null

    private fun setupChaynsSiteAnimations() {
        //Create Scaling Animations
        this.chaynsSiteViewInAnimation =
            AnimationUtils.loadAnimation(this, R.anim.chaynssite_scale_up)
        this.chaynsSiteViewInAnimation?.interpolator = DecelerateInterpolator()

        this.chaynsSiteViewInAnimation?.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(arg0: Animation) {
                val fragment = navigationManager.currentFragment
                if (fragment is NewURLFragment) {
                    fragment.webView?.onPause()
                }
                chaynsSiteViewCreated = true
                Handler(Looper.getMainLooper()).postDelayed(Runnable {
                    runOnUiThread {
                        centerIcon?.visibility = View.GONE
                    }
                }, 10000)
            }

            override fun onAnimationEnd(arg0: Animation) {
                rlChaynsContent.post {
                    runOnUiThread {
                        customBottomNavigationView?.clearSelection()
                        chaynsSiteColorMode = ColorManager.getINSTANCE().mode
                    }
                }
            }

            override fun onAnimationRepeat(arg0: Animation) {}
        })

    }

    /**
     * Checks if the location view is shown
     * @return True if Location view is shown, false if not
     */
    fun isChaynsSiteView(): Boolean {
        return navigationManager.isChaynsLocationFragmentCreated
    }

    fun forceReloadTapp(tappId: Int = SlitteApp.getCurrentTappId()) {
        navigationManager.chaynsLocationFragment?.webView?.reload()
    }

    /**
     * Handle our location view (chaynssite)
     */
    fun checkChaynsSiteView(tabID: Int) {
        when {
            tabID != SlitteApp.getFirstTappId() -> {
                showHideChaynsSiteView(false)
                customBottomNavigationView?.setSelectionIndex(0)
                setStatusBarColor()
            }
            tabID == SlitteApp.getFirstTappId() -> {
                if (navigationManager.isShowLocation) {
                    if (slidingUpPanelLayout.currentSlidingState != SlidingUpPanelLayout.SlidingState.COLLAPSED) {
                        closeSlidingQRScanner()
                    } else {
                        closeChaynsSiteView()
                    }
                    customBottomNavigationView?.setSelectionIndex(-1)
                } else {
                    showHideChaynsSiteView(true)
                }
            }
        }
    }

    fun handleWebViewOnShowFileChooser(
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: WebChromeClient.FileChooserParams
    ) {
        val activity = IntercomThreadActivity.instance ?: this
        PermissionManager.checkPermission(
            activity,
            PermissionManager.PERMISSIONS.PHOTO
        ) { granted ->
            if (granted == true) {
                activity.requestStoragePermission(
                    SlitteActivityHandleWebViewFileChooserCallback(
                        this@SlitteActivity,
                        filePathCallback,
                        fileChooserParams
                    )
                )
            } else {
                filePathCallback?.onReceiveValue(null)
            }
        }
    }

    fun selectSmartClient(addToHistory: Boolean = true, tab: Tab?) {
        updateFragmentBottomMargin()
        if (isSmartClientVisible) {
            ((navigationManager.getFragmentById(smartClientTappId) as NewURLFragment).webView)?.let { webView ->
                if (tab?.tappID == smartClientTappId) {
                    forceReloadTapp()
                } else {
                    webView.loadUrl(
                        "javascript:window.handleSetSelection({folderId: \"${tab?.url}\",davidSiteId: \"${SlitteApp.defaultServer}\"});"
                    )
                }
            }
        }

        animateDavidMenu(true)
        navigationManager.lastSelectedTappId = TabManager.INSTANCE.currentTappId
        openDavid3Location()

        //Handle Tapp History
        val id = smartClientTappId
        if (addToHistory) {
            if (lastTapps != null && lastTapps?.contains(id) == true) {
                lastTapps?.remove(id)
            }
            lastTapps?.add(id)
        }
        //Set new Tapp
        TabManager.INSTANCE.currentTappId = id
        renewTokenActions()
        customBottomNavigationView?.selectTapp(id)
        hideChaynsLogo()
    }

    fun selectSmartClientEntry(entry: String) {
        davidMenuCustomView?.let { customBottomNavigationView ->
            customBottomNavigationView.findTabIndexByName(entry)?.let { index: Int ->
                CoroutineScope(Dispatchers.Main).launch { SelectSmartClientEntryAction(index, this@SlitteActivity) }
            }
        }
    }

    private fun showHideChaynsSiteView(show: Boolean) {
        navigationManager.showHideChaynsLocationFragment(SlitteApp.getFirstTappId(), show)
    }

    private fun getChaynsViewIcon(siteId: String?) {
        val logoUrl = "https://sites.example/storage/${siteId}/Images/icon-120.png"
        centerIcon?.let { imageView ->
            Coil.imageLoader(imageView.context).enqueue(
                ImageRequest.Builder(imageView.context)
                    .data(logoUrl)
                    .target(imageView)
                    .apply {
                        diskCachePolicy(CachePolicy.DISABLED)
                        memoryCachePolicy(CachePolicy.DISABLED)
                        listener(onError = { _, _ -> pbChaynsWebview?.visibility = View.GONE })
                    }
                    .build()
            )
        }
        pbChaynsWebview?.visibility = View.GONE
    }

    /**
     * Truncate ? & parameter out of Uri
     */
    private fun removeUriParameter(url: String, key: String): String {
        val newUrl: String
        try {
            val uri = Uri.parse(url)

            val queryParameterNames = uri.queryParameterNames

            val uriBuilder = uri.buildUpon()
            uriBuilder.clearQuery()
            for (param in queryParameterNames) {
                if (!(param.equals(key, ignoreCase = false) || TextUtils.isEmpty(
                        param
                    ))
                ) {
                    uriBuilder.appendQueryParameter(param, uri.getQueryParameter(param))
                }
            }
            newUrl = uriBuilder.build().toString()
        } catch (ex: Exception) {
            ex.printStackTrace()
            return url
        }
        return newUrl
    }

    /**
     * Labels get 4 dp on each side so that ellipsized text keeps a small gap.
     */
    private val rightLabelPadding = 4.dpToPx()
    private val leftLabelPadding = 4.dpToPx()

    fun createMoreTabsView(){
        // A visible panel is never rebuilt, so its current state survives repeated calls.
        if (moreBottomTabs != null && moreBottomTabs?.visibility == View.VISIBLE) return
        val tabs = SlitteApp.myChaynsMoreViewTapps()
        // With no tapps for the panel, any old panel is removed and left null.
        if (tabs.size == 0) {
            if (moreBottomTabs != null) {
                runOnUiThread {
                    rlMainContent.removeView(moreBottomTabs)
                    moreBottomTabs = null
                }
            }

            return
        }
        runOnUiThread {
            // The old panel is removed first so only one panel view exists in rlMainContent.
            rlMainContent.removeView(moreBottomTabs)
            moreBottomTabs = MoreBottomTabs(this, rlMainContent, tabs)
        }
    }

    fun recreateNavigationV2() {
        // Saved items load on the calling thread before the view work is queued on the main
        // thread.
        PageManager.getInstance().loadSavedItems()

        CoroutineScope(Dispatchers.Main).launch {
            rlMainContent.removeView(moreBottomTabs)
            moreBottomTabs = null

            getInstance()?.setBottomNavigationItemsV2(true)
        }
    }

    fun hideShowMoreTabsView() {
        if (moreBottomTabs?.visibility == View.VISIBLE) hideMoreTabsView()
        else showMoreTabsView()
    }

    private fun showMoreTabsView() {
        if (moreBottomTabs == null) {
            createMoreTabsView()
        } else if (moreBottomTabs?.visibility != View.VISIBLE) {
            val size = moreBottomTabs?.moreTabsList?.size ?: 0
            if (size > 0) {
                // A zero delay still defers the animation until after the current main-thread
                // work.
                Handler(Looper.getMainLooper()).postDelayed({
                    if (isSmartClientVisible) animateDavidMenu(false)
                }, 0)
            }
        }
        moreBottomTabs?.show()
        // The QR scanner panel is closed whenever it is not fully collapsed, so both are not open
        // together.
        if (slidingUpPanelLayout.currentSlidingState !== SlidingUpPanelLayout.SlidingState.COLLAPSED) {
            closeSlidingQRScanner()
        }
    }

    fun hideMoreTabsView() {
        if (moreBottomTabs != null && moreBottomTabs?.visibility == View.VISIBLE) {
            // The animation runs 100 ms later, after the panel has started hiding.
            Handler(Looper.getMainLooper()).postDelayed({
                if (isSmartClientVisible) animateDavidMenu(true)
            }, 100)
            customBottomNavigationView?.clearSelection()
            moreBottomTabs?.hide()

            //reselect current visible tab
            if (customBottomNavigationView == null) return

            val currentTappId = TabManager.INSTANCE.currentTappId

            // While the site view is visible, only the david3 tapp is reselected.
            if(isChaynsSiteViewVisible && currentTappId != resources.getInteger(R.integer.david3_tappid)) return

            CoroutineScope(Dispatchers.Main).launch { customBottomNavigationView?.selectTapp(currentTappId) }
        }
    }

    /**
     * The three values go in through separate edits, each applied on its own. Every value is
     * stored as a JSON string, so a selected index of 3 is saved as "3".
     */
    private fun saveBottomTappsPref(
        tabs: ArrayList<Tapp>,
        selected: Int,
        style: SetBottomTappsCall.IconStyle?
    ) {
        val gson = Gson()
        val list = gson.toJson(tabs)
        val selectedTapp = gson.toJson(selected)
        val iconStyle = gson.toJson(style)
        getSharedPreferences(BOTTOM_TAPPS, MODE_PRIVATE).edit()
            .putString(BOTTOM_TAPPS_LIST, list).apply()
        getSharedPreferences(BOTTOM_TAPPS, MODE_PRIVATE).edit()
            .putString(BOTTOM_TAPPS_STYLE, iconStyle).apply()
        getSharedPreferences(BOTTOM_TAPPS, MODE_PRIVATE).edit()
            .putString(BOTTOM_SELECTED_TAPP, selectedTapp)
            .apply()
    }

    fun checkBottomNavTab(tab: Tab) {
        // Only tabs already in bottomTabs update their menu icon.
        if (bottomTabs?.contains(tab) != true) return
        if (bottomNavigationView.menu.size() <= 0) return
        for (itemPos in 0 until bottomNavigationView.menu.size()) {
            val menuItem = bottomNavigationView.menu.getItem(itemPos)
            try {
                // titleCondensed holds the tapp id as text. A non-numeric title throws here, the
                // exception is caught and the loop moves on to the next item.
                if (menuItem.titleCondensed.toString().toInt() == tab.tappID) {
                    val iconUrl = tab.iconUrl
                    val base64 = tab.iconBase64
                    // A valid Base64 icon wins over the URL. With neither, the item gets its
                    // default icon back.
                    if (StaticMethods.isBase64(base64)) {
                        Handler(Looper.getMainLooper()).postDelayed({
                            setBottomMenuItemBase64(
                                base64,
                                itemPos
                            )
                        }, 100)
                    } else if (URLUtil.isValidUrl(iconUrl)) {
                        Handler(Looper.getMainLooper()).postDelayed({
                            setBottomMenuItemUrl(
                                iconUrl,
                                itemPos
                            )
                        }, 100)
                    } else {
                        resetBottomMenuItemIcon(itemPos)
                    }
                    // Only the first item with this tapp id is updated.
                    break
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun setBottomTabBadges() {
        runOnUiThread{
            if (bottomNavigationView.menu.size() <= 0) return@runOnUiThread
            // The last menu item is left out of this loop and never gets a badge or label padding
            // here.
            for (itemPos in 0 until bottomNavigationView.menu.size() - 1) {
                val bottomNavigationMenuView =
                    bottomNavigationView.getChildAt(0) as BottomNavigationMenuView
                val bottomNavigationItemView =
                    bottomNavigationMenuView.getChildAt(itemPos) as BottomNavigationItemView
                val menuItem = bottomNavigationView.menu.getItem(itemPos)
                if (menuItem != null && menuItem.titleCondensed != null) {
                    val tapp = TabManager.INSTANCE.getTapp(menuItem.titleCondensed.toString().toInt())
                    var tappBadgeText = ""
                    if (tapp?.suffix?.text?.value?.isNotEmpty() == true) {
                        tappBadgeText = tapp.suffix?.text?.value ?: ""
                    }
                    // A badge is shown only for suffix type 1 with non-empty text. Every other
                    // case removes any existing rlBadge.
                    if (TextUtils.isEmpty(tappBadgeText) || tapp == null || tapp.suffix == null) {
                        bottomNavigationItemView.removeView(bottomNavigationItemView.findViewById(R.id.rlBadge))
                    } else if (tapp.suffix.type == 1) {
                        var badgeLayout = bottomNavigationItemView.findViewById<View>(R.id.rlBadge)
                        // An existing badge is reused so that repeated calls do not add a second
                        // one.
                        if (badgeLayout == null) {
                            badgeLayout = inflater.inflate(
                                R.layout.badge_layout,
                                bottomNavigationItemView,
                                false
                            )
                            bottomNavigationItemView.addView(badgeLayout)
                        }
                        val badgeText =
                            badgeLayout?.findViewById<View>(R.id.badge) as TextView?
                        badgeText?.text = tapp.suffix.text.value
                        badgeText?.visibility = View.VISIBLE
                    } else {
                        bottomNavigationItemView.removeView(bottomNavigationItemView.findViewById(R.id.rlBadge))
                    }

                    val largeLabel =
                        bottomNavigationItemView.findViewById<View>(com.google.android.material.R.id.largeLabel) as TextView
                    largeLabel.ellipsize = TextUtils.TruncateAt.END
                    largeLabel.setPadding(leftLabelPadding, 0, rightLabelPadding, 0)
                    largeLabel.requestLayout()
                    val smallLabel =
                        bottomNavigationItemView.findViewById<View>(com.google.android.material.R.id.smallLabel) as TextView
                    smallLabel.ellipsize = TextUtils.TruncateAt.END
                    smallLabel.setPadding(leftLabelPadding, 0, rightLabelPadding, 0)
                    smallLabel.requestLayout()
                }

            }
        }
    }

    fun selectTappJavascript(tabId: Int, params: String?) {
        // escape params so they stay inside the JavaScript string literal
        val escapedParams = params
            ?.replace("\\", "\\\\")
            ?.replace("\"", "\\\"")
            ?.replace("\n", "\\n")
            ?.replace("\r", "\\r")
        // The fragment is looked up when the runnable runs, 500 ms later, so the script goes to
        // whatever location fragment is current then, and nothing happens if there is none.
        Handler(Looper.getMainLooper()).postDelayed({
            val currentFragment: ChaynsLocationFragment? =
                navigationManager.chaynsLocationFragment
            if (currentFragment != null) {
                val chaynsWebView: ChaynsLocationWebView? = currentFragment.webView
                chaynsWebView?.evaluateJavascript(
                    "window.chayns.selectTapp({\"id\":$tabId}, \"$escapedParams\")",
                    null
                )
            }
        }, 500)
    }

    // compares both lists by the JSON form of their tabs, regardless of order
    private fun checkArrayLists(
        list1: ArrayList<Tab>?,
        list2: ArrayList<Tab>?
    ): Boolean {
        if (list1 == null && list2 == null) return true
        if (list1 == null && list2 != null) return false
        if (list1 != null && list2 == null) return false
        val list1Size = list1!!.size
        if (list1Size != list2!!.size) return false
        for (tab1 in list1) {
            var contains = false

            for (tab2 in list2) {
                // Tabs match when Gson serializes them to the same JSON. Only list1 is checked
                // against list2, so with equal sizes [a, a, b] and [a, b, b] also count as equal.
                if (Gson().toJson(tab2) == Gson().toJson(tab1)) {
                    contains = true
                }
            }

            if (!contains) {
                return false
            }
        }
        return true
    }

    fun selectTapp(tab: Tab?, params: String?) {
        if (tab == null) return
        // The current tapp id is recorded before the early returns, so it is set even when no
        // bottom tab exists or matches.
        TabManager.INSTANCE.currentTappId = tab.tappID

        if ((bottomTabs?.size ?: 0) <= 0) return
        for (t in bottomTabs!!) {
            if (t.tappID == tab.tappID) {
                setSelectedTabItem(tab.tappID)
                return
            }
        }
        // While the bar has free slots the tab is appended. Otherwise it takes the last slot,
        // which keeps bottomTabs the same length as the menu.
        if (bottomNavigationView.maxItemCount > bottomNavigationView.menu.size()
        ) {
            bottomTabs!!.add(tab)
            addNewBottomTab(tab)
        } else {
            // The replaced last tab is dropped from bottomTabs.
            bottomTabs!![bottomTabs!!.size - 1] = tab
            replaceLastBottomTab(tab)
        }
    }

    fun getBottomTabById(tabId: Int): Tab? {
        if (bottomTabs != null && (bottomTabs?.size ?: 0) > 0) {
            for (t in bottomTabs!!) {
                if (t.tappID == tabId) return t
            }
        }
        return null
    }

    fun getBottomTabByPosition(position: Int): Tab? {
        if (bottomTabs != null && (bottomTabs?.size ?: 0) > 0) {
            // An empty or null list gives null. An out-of-range position throws
            // IndexOutOfBoundsException.
            return bottomTabs?.get(position)
        }
        return null
    }

    /**
     * This applies the same label styling as setBottomTabBadges, but to every item. Items without
     * a view, menu item or title are skipped.
     */
    private fun adjustBottomTabsPadding() {
        if (bottomNavigationView.menu.size() <= 0) return
        for (itemPos in 0 until bottomNavigationView.menu.size()) {
            val bottomNavigationMenuView =
                bottomNavigationView.getChildAt(0) as BottomNavigationMenuView
            val bottomNavigationItemView =
                bottomNavigationMenuView.getChildAt(itemPos) as BottomNavigationItemView?
            val menuItem = bottomNavigationView.menu.getItem(itemPos)
            if (bottomNavigationItemView == null || menuItem == null || menuItem.titleCondensed == null) {
                continue
            }
            val largeLabel =
                bottomNavigationItemView.findViewById<View>(com.google.android.material.R.id.largeLabel) as TextView
            largeLabel.ellipsize = TextUtils.TruncateAt.END
            largeLabel.setPadding(leftLabelPadding, 0, rightLabelPadding, 0)
            largeLabel.requestLayout()
            val smallLabel =
                bottomNavigationItemView.findViewById<View>(com.google.android.material.R.id.smallLabel) as TextView
            smallLabel.ellipsize = TextUtils.TruncateAt.END
            smallLabel.setPadding(leftLabelPadding, 0, rightLabelPadding, 0)
            smallLabel.requestLayout()
        }
    }

  fun loadTabs(init: Boolean) {
    alAllTabs = TabManager.getINSTANCE().getTabGroups()
    // Throws if getTabGroups returns null.
    TabManager.getINSTANCE().setTabItems(alAllTabs!!)
    // The side menu list is only built when an extended menu tab exists and the advanced side menu
    // preference is on.
    if (PageManager.getInstance().getExtendedMenuTab() != null && Preferences.getPreference(this,
          "PREF_ENABLE_ADVANCED_SIDE_MENU", false)) {
      runOnUiThread(Runnable {
        nListViewAdapter = TabManager.getINSTANCE().tabsToListView(this@SlitteActivity, alAllTabs!!, tabsListView, inflater, init)
      })
    }
  }

  fun removeFragment(tappId: Int) {
    if (navigationManager.getFragmentById(tappId) != null) {
      val currentFragment: Fragment? = navigationManager.currentFragment
      val fragment: Fragment? = navigationManager.getFragmentById(tappId)
      // The first tapp is selected before removal, so the removed fragment is never left as the
      // current one.
      if (currentFragment == fragment) {
        selectFirstTapp()
      }
      runOnUiThread(Runnable {
        // The web view is cleared before its fragment is removed.
        if (fragment is NewURLFragment) {
          val webView: ChaynsWebView? = (fragment as NewURLFragment).webView
          if (webView != null) {
            clearWebView(webView as WebView)
          }
        }
        // The fragment is also dropped from history so back navigation cannot return to it.
        navigationManager.removeFragment(tappId)
        removeFromHistory(tappId)
      })
    }
  }

  fun selectFirstTapp() {
    onSelectTabEvent(OnSelectTapEvent(SlitteApp.getFirstTappId(), null, OnSelectTapEvent.TapEventType.FIRSTTAPP,
        false))
  }

  private final suspend fun tabsChangedTask(_event: OnTabsChangedEvent?) {
    SubTappManager.getINSTANCE().checkSubTapps()
    AppCacheManager.getINSTANCE(instance).checkCache()
    val tabs: ArrayList<TabGroup> = TabManager.getINSTANCE().getTabGroups()
    // An empty tab list is passed on as null.
    postTabsChangedTask(if (tabs.size == 0) null else tabs, _event)
  }

  private final suspend fun postTabsChangedTask(tabs: List<TabGroup>?, _event: OnTabsChangedEvent?) {
    // The block runs on the main thread because it updates views.
    withContext(Dispatchers.Main) {
      handleTabsChanged(tabs, _event)
    }
  }

  fun setBottomNavigationItems(tapps: ArrayList<Tapp>, selectedTapp: Int,
      iconStyle: SetBottomTappsCall.IconStyle?) {
    updateFragmentBottomMargin()
    runOnUiThread(Runnable { rlBottomNavigationView.setVisibility(View.VISIBLE) })
    // With forced login and no logged-in user, the bar stays visible but empty, and the tapps are
    // not saved to preferences.
    if (SettingsManager.getINSTANCE(this).isForceLogin() && !LoginManager.getInstance().isLoggedIn()) {
      bottomNavigationView.getMenu().clear()
      return
    }
    bottomTabs = ArrayList<Tab>()
    for (tapp: Tapp in tapps) {
      bottomTabs?.add(Tab(tapp))
    }
    defaultIconStyle = iconStyle
    runOnUiThread(Runnable {
      if (currentBottomTabs != null) {
        // The menu is not rebuilt when checkArrayLists reports that the new tabs match the ones
        // already shown, so an identical update keeps the current selection and badges.
        if (currentBottomTabs!!.size > 0 && checkArrayLists(currentBottomTabs, bottomTabs)) {
          return@Runnable
        }
      }
      val maxTabs: Int = bottomNavigationView.getMaxItemCount()
      // This is recorded before clearing, so the next call compares against this list even if some
      // of its tabs end up not being shown.
      currentBottomTabs = bottomTabs
      bottomNavigationView.getMenu().clear()
      if (bottomNavigationView.getMenu().size() < maxTabs && bottomTabs != null) {
        for (i: Int in bottomTabs!!.indices) {
          val tab: Tab = bottomTabs!![i]
          // EXCLUSIVE tabs never get a bottom bar entry.
          if (tab.getLayoutOptions().getViewMode() === LayoutOptions.ViewModes.EXCLUSIVE) {
            continue
          }
          // Once the bar holds maxTabs items, the remaining tabs are skipped.
          if (bottomNavigationView.getMenu().size() >= maxTabs) {
            continue
          }
          // A tapp id already in the menu is added only once; the first tab with that id wins.
          if (bottomNavigationView.getMenu().findItem(tab.getTappID()) != null) {
            continue
          }
          // A tab without an icon falls back to "fa-plus".
          val icon: String = tab.getIcon() ?: "fa-plus"
          val drawable: Drawable = BitmapDrawable(resources, iconAsBitmap(icon, false, false,
              if (iconStyle != null) Iconify.FAIconStyle.fromInt(iconStyle.ordinal) else null))
          val item: MenuItem? = bottomNavigationView.getMenu()
              .add(Menu.NONE, tab.getTappID(), i, tab.getText())
          item?.setIcon(drawable)?.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT)
          // the item just added is the last one in the menu
          val menuPos: Int = bottomNavigationView.getMenu().size() - 1
          val itemView: MenuItem? = bottomNavigationView.getMenu().findItem(tab.getTappID())
          val bottomNavigationMenuView = bottomNavigationView.getChildAt(0) as? BottomNavigationMenuView
          val bottomNavigationItemView =
            bottomNavigationMenuView?.getChildAt(menuPos) as? BottomNavigationItemView
          if (bottomNavigationItemView != null) {
            if (!TextUtils.isEmpty(tab.getSuffix()?.getText()?.getValue())) {
              // Only suffix type 1 shows a badge; any other type, or empty suffix text, removes an
              // existing badge.
              if (tab.getSuffix()?.getType() == 1) {
                // An existing badge layout is reused so repeated updates never stack a second
                // badge.
                var badgeLayout: View? = bottomNavigationItemView.findViewById(R.id.rlBadge)
                if (badgeLayout == null) {
                  badgeLayout = inflater.inflate(R.layout.badge_layout, bottomNavigationItemView,
                      false)
                  bottomNavigationItemView.addView(badgeLayout)
                }
                val badge: TextView? = badgeLayout?.findViewById<TextView?>(R.id.badge)
                if (badge != null) {
                  badge.setText(tab.getSuffix().getText().getValue())
                  badge.setVisibility(View.VISIBLE)
                }
              } else {
                bottomNavigationItemView.removeView(bottomNavigationItemView.findViewById(
                      R.id.rlBadge))
              }
            } else {
              bottomNavigationItemView.removeView(bottomNavigationItemView.findViewById(
                    R.id.rlBadge))
            }
          }
          // The tapp id is stored as the condensed title so later loops can map a menu item back
          // to its tab by parsing it with toInt().
          itemView?.setTitleCondensed(tab.getTappID().toString())
          val iconUrl: String? = tab.getIconUrl()
          val iconBase64: String? = tab.getIconBase64()
          // A base64 icon takes precedence over an icon URL; with neither, the item's icon is
          // reset. The change is posted 100 ms later, so it runs after this runnable has finished
          // building the menu.
          if (StaticMethods.isBase64(iconBase64)) {
            Handler(Looper.getMainLooper()).postDelayed(Runnable {
              setBottomMenuItemBase64(iconBase64, menuPos)
            }, 100)
          } else if (URLUtil.isValidUrl(iconUrl)) {
            Handler(Looper.getMainLooper()).postDelayed(Runnable {
              setBottomMenuItemUrl(iconUrl, menuPos)
            }, 100)
          } else {
            Handler(Looper.getMainLooper()).postDelayed(Runnable { resetBottomMenuItemIcon(menuPos) },
                100)
          }
        }
      } else {
        if ((if(bottomTabs != null) bottomTabs!!.size else 0) > 0) {
          for (t: Tab in bottomTabs!!) {
            for (o: Int in 0 until bottomNavigationView.getMenu().size()) {
              val bottomNavigationMenuView =
                bottomNavigationView.getChildAt(0) as BottomNavigationMenuView
              val bottomNavigationItemView =
                bottomNavigationMenuView.getChildAt(o) as BottomNavigationItemView
              val menuItem: MenuItem? = bottomNavigationView.getMenu().getItem(o)
              if (menuItem != null && menuItem.getTitleCondensed() != null) {
                if (t.getTappID() == menuItem.getTitleCondensed().toString().toInt()) {
                  if (t.getSuffix() != null && !TextUtils.isEmpty(t.getSuffix().getText().getValue())) {
                    if (t.getSuffix()!!.getType() == 1) {
                      var badgeLayout: View? =
                        bottomNavigationItemView.findViewById(R.id.rlBadge)
                      if (badgeLayout == null) {
                        badgeLayout = inflater.inflate(R.layout.badge_layout,
                            bottomNavigationItemView, false)
                        bottomNavigationItemView.addView(badgeLayout)
                      }
                      val badge: TextView? = badgeLayout?.findViewById<TextView?>(R.id.badge)
                      if (badge != null) {
                        badge.setText(t.getSuffix().getText().getValue())
                        badge.setVisibility(View.VISIBLE)
                      }
                    } else {
                      bottomNavigationItemView.removeView(
                          bottomNavigationItemView.findViewById(R.id.rlBadge))
                    }
                  } else {
                    bottomNavigationItemView.removeView(
                        bottomNavigationItemView.findViewById(R.id.rlBadge))
                  }
                }
              }
            }
          }
          if ((if(lastTapps != null) lastTapps!!.size else 0) > 0) {
            // The last entry in lastTapps is the tapp to mark as checked.
            val targetItemId: Int = lastTapps!![lastTapps!!.size - 1]
            for (k: Int in 0 until bottomNavigationView.getMenu().size()) {
              val menuItem: MenuItem = bottomNavigationView.getMenu().getItem(k)
              if (menuItem.getTitleCondensed() == null) {
                continue
              }
              if (targetItemId == menuItem.getTitleCondensed().toString().toInt()) {
                bottomNavigationView.getMenu().setGroupCheckable(0, true, true)
                menuItem.setChecked(true)
                return@Runnable
              }
            }
          }
        }
      }
    })
    // This runs on the calling thread and may finish before the menu runnable above has run.
    saveBottomTappsPref(tapps, selectedTapp, iconStyle)
    // A pending push URL selects its tapp through JavaScript instead of selectedTapp.
    if (!TextUtils.isEmpty(pushUrl)) {
      if (LoginManager.getInstance().getCurrentToken() != null) {
        try {
          val chaynsLocationFragment: ChaynsLocationFragment? =
            navigationManager.chaynsLocationFragment
          if (chaynsLocationFragment != null &&
            chaynsLocationFragment.webView != null) {
            // The parameter is quoted as a JS string literal so it cannot break out of the script
            val js: String = String.format("window.chayns.selectTapp({\"id\":%d}, %s)",
                pushTabId, JSONObject.quote(pushUrlParam.toString()))
            runOnUiThread(Runnable {
              // The fragment is looked up again on the UI thread because it may have changed since
              // the check above.
              val cLFragment: ChaynsLocationFragment? =
                navigationManager.chaynsLocationFragment
              if (cLFragment != null) {
                val webView: ChaynsLocationWebView? = cLFragment.webView
                webView?.evaluateJavascript(js, null)
              }
            })
          }
        } catch (e: Exception) {
          Log.e(TAG, e, "setBottomNavigationItems: String.format")
        }
      }
      // Cleared even when there is no token or no location fragment, so a push selection is
      // attempted at most once.
      pushUrl = null
    } else {
      setSelectedTabItem(selectedTapp)
      TabManager.getINSTANCE().currentTappId = selectedTapp
    }
    // Posted after the menu runnable, so padding and colour apply to the rebuilt items.
    runOnUiThread(Runnable {
      adjustBottomTabsPadding()
      setBottomNavigationBarColor()
    })
  }

  private fun clearBottomViewSelection() {
    // Returns without changes if the first child is not a BottomNavigationMenuView.
    val bottomNavigationMenuView: BottomNavigationMenuView =
      bottomNavigationView.getChildAt(0) as? BottomNavigationMenuView ?: return
    val count: Int = bottomNavigationMenuView.getChildCount()
    for (i: Int in 0 until count) {
      val itemView: BottomNavigationItemView =
        bottomNavigationMenuView.getChildAt(i) as BottomNavigationItemView
      val activeBackground: View? = itemView.findViewById(R.id.bnv_menuitem_bg)
      if (activeBackground != null) {
        // The animation is cleared before hiding, so a running highlight animation cannot show the
        // background again.
        activeBackground.animation = null
        activeBackground.visibility = View.GONE
      }
    }
  }

  /**
   * Returns the index in bottomTabs of the tab whose id equals the item's condensed title. That
   * index also counts tabs left out of the menu. Returns -1 for a null item, no tabs, or no match.
   */
  private fun getMenuItemPosition(item: MenuItem?): Int {
    if ((if(bottomTabs != null) bottomTabs!!.size else 0) > 0 && item != null) {
      var pos: Int = 0
      for (t: Tab in bottomTabs!!) {
        if (t.getTappID() == item.getTitleCondensed().toString().toInt()) {
          return pos
        }
        pos++
      }
    }
    return -1
  }

    var customBottomNavigationView: CustomBottomNavigationView? = null

    /**
     * the currently selected tabmenu item
     */
    private var currentItem: MenuItem? = null

    /**
     * the [APNGDrawable] object that contains the logic for animated apngs
     */
    private var chaynsLogoApng: APNGDrawable? = null

    /**
     * the default [SetBottomTappsCall.IconStyle]
     */
    private var defaultIconStyle: SetBottomTappsCall.IconStyle? = null

    /**
     * set a bottom menu item based by a given URL
     */
    private fun setBottomMenuItemUrl(url: String?, itemPos: Int) {

        if (url == null) return

        // The first child is the menu view holding one item view per position; an out-of-range
        // itemPos yields null and the overlay is never attached.
        val bottomMenuChildren = bottomNavigationView?.getChildAt(0)

        if (bottomMenuChildren !is ViewGroup) return

        val navItemview = bottomMenuChildren.getChildAt(itemPos)

        val bottomMenuItemView: BottomNavigationItemView? = if (navItemview is BottomNavigationItemView) navItemview else null
        val imgView: ImageView? = bottomMenuItemView?.getChildAt(0) as? ImageView
        val layoutParams = imgView?.layoutParams

        // An overlay already added by an earlier call is reused; a new one is inflated without
        // attaching and added on the UI thread only if it has no parent, so repeated calls never
        // stack overlays.
        val rlMenuItemIcon = bottomMenuItemView?.findViewById<View>(R.id.rlMenuItem) ?: inflater.inflate(R.layout.bottom_menuitem_layout, bottomMenuItemView, false)

        runOnUiThread {
            try {
                imgView?.visibility = View.GONE
                // The overlay copies the stock icon's layout params so it takes the same place.
                rlMenuItemIcon.layoutParams = layoutParams
                if (rlMenuItemIcon.parent == null && bottomMenuItemView != null) {
                    bottomMenuItemView.addView(rlMenuItemIcon)
                }
                rlMenuItemIcon.visibility = View.VISIBLE
                val iconView: ImageView = rlMenuItemIcon.findViewById(R.id.menuItemIcon)
                Coil.imageLoader(iconView.context).enqueue(ImageRequest.Builder(iconView.context).data(url).target(iconView).build())
            } catch (e: Exception) {
                // Failures are only logged; the item may be left with its icon hidden.
                e.printStackTrace()
            }
        }
    }

    /**
     * set a bottom menu item based by a given base64string
     */
    private fun setBottomMenuItemBase64(base64: String?, itemPos: Int) {

        if (base64 == null) return

        val bottomMenuChildren = bottomNavigationView?.getChildAt(0)

        if (bottomMenuChildren !is ViewGroup) return

        val navItemview = bottomMenuChildren.getChildAt(itemPos)

        val bottomMenuItemView: BottomNavigationItemView? = if (navItemview is BottomNavigationItemView) navItemview else null
        val imgView: ImageView? = bottomMenuItemView?.getChildAt(0) as? ImageView
        val layoutParams = imgView?.layoutParams

        val rlMenuItemIcon = bottomMenuItemView?.findViewById<View>(R.id.rlMenuItem) ?: inflater.inflate(R.layout.bottom_menuitem_layout, bottomMenuItemView, false)

        runOnUiThread {
            try {
                imgView?.visibility = View.GONE
                rlMenuItemIcon.layoutParams = layoutParams
                if (rlMenuItemIcon.parent == null && bottomMenuItemView != null) {
                    bottomMenuItemView.addView(rlMenuItemIcon)
                }
                rlMenuItemIcon.visibility = View.VISIBLE
                val iconView: ImageView = rlMenuItemIcon.findViewById(R.id.menuItemIcon)

                // The decoded bytes are passed to Coil as image data.
                val data = base64.toByteArray().fromBase64()
                Coil.imageLoader(iconView.context).enqueue(ImageRequest.Builder(iconView.context).data(data).target(iconView).build())
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * hides the bottom menu item that shows the image by a base64enoced string and shows he menu view that shows the regular icon
     */
    private fun resetBottomMenuItemIcon(itemPos: Int) {
        val bottomMenuChildren = bottomNavigationView?.getChildAt(0)
        if (bottomMenuChildren !is ViewGroup) return

        val navItemview = bottomMenuChildren.getChildAt(itemPos)

        val bottomMenuItemView: BottomNavigationItemView? = if (navItemview is BottomNavigationItemView) navItemview else null
        val imgView: ImageView? = bottomMenuItemView?.getChildAt(0) as? ImageView

        val rlMenuItemIcon = bottomMenuItemView?.findViewById<View>(R.id.rlMenuItem) ?: inflater.inflate(R.layout.bottom_menuitem_layout, bottomMenuItemView, false)

        runOnUiThread {
            try {
                // Only visibility changes; the overlay stays attached for reuse.
                imgView?.visibility = View.VISIBLE
                rlMenuItemIcon.visibility = View.GONE
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    fun changeBottomMenuItemIcon(tappId: Int, icon: String) {
        val menu = bottomNavigationView?.menu ?: return

        if (menu.size() < 1) return

        (0 until menu.size()).forEach { i ->
            val bottomMenuItem = menu.getItem(i)
            try {
                // The tapp id is stored as text in titleCondensed; a non-numeric value throws here
                // and only that item is skipped.
                val tappIdTemp = bottomMenuItem.titleCondensed.toString().toInt()
                if (tappIdTemp == tappId) {
                    val bitmap = iconAsBitmap(icon, false, false, null)
                    val newIcon = BitmapDrawable(resources, bitmap)
                    runOnUiThread {
                        bottomMenuItem.icon = newIcon
                        setBottomTabBadges()
                    }
                    // forEach is inline, so this return leaves changeBottomMenuItemIcon after the
                    // first matching item.
                    return
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun isItemInBottomTabs(tab: Tab?): MenuItem? {
        var item: MenuItem? = null

        if (tab == null) return null

        val menu = bottomNavigationView?.menu ?: return null

        (0 until menu.size()).forEach { i ->

            val curMenuItem = menu.getItem(i)
            if (curMenuItem != null && curMenuItem.titleCondensed != null) {
                try {
                    val titleCondensedString = curMenuItem.titleCondensed.toString()
                    // This return leaves isItemInBottomTabs itself, so the first non-numeric
                    // titleCondensed ends the search and returns any match found before it.
                    if (!TextUtils.isDigitsOnly(titleCondensedString)) return item
                    if (titleCondensedString.toInt() == tab.tappID) {
                        // The loop keeps going, so if several items carry the same id the last one
                        // wins.
                        item = curMenuItem
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
        return item
    }

    private fun addNewBottomTab(tab: Tab) {
        // setting the icon style to null does not override the default style
        // so we need to generate the correct icon style
        val fontAwesomeIconStyle = if (tab.iconStyle != null) {
            // The tab's own style is not used here; defaultIconStyle must be set whenever a tab
            // has an iconStyle, or !! throws.
            Iconify.FAIconStyle.fromInt(defaultIconStyle!!.ordinal)
        } else {
            null
        }

        val bitmap = iconAsBitmap(tab.icon, false, false, fontAwesomeIconStyle)
        val iconDrawable = BitmapDrawable(resources, bitmap)

        runOnUI {
            // The item id is the tappID and the order is the current size, so the tab is appended
            // at the end and findItem can locate it by tappID.
            bottomNavigationView.menu.add(0, tab.tappID, bottomNavigationView.menu.size(), tab.text)?.setIcon(iconDrawable)?.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT)
            bottomNavigationView?.menu?.findItem(tab.tappID)?.let { tempItem ->
                if (tab.subTapp != null) {
                    // Lookups compare against titleCondensed, so a tab with a sub tapp is found by
                    // the sub tapp's id, not its own.
                    tempItem.titleCondensed = tab.subTapp?.tappID.toString()
                } else {
                    tempItem.titleCondensed = tab.tappID.toString()
                }

                tempItem.isChecked = true
            }

            adjustBottomTabsPadding()
        }
    }

    private fun replaceLastBottomTab(tab: Tab) {
        // The menu must hold at least one item; on an empty menu getItem(-1) throws.
        val lastTab = bottomNavigationView.menu.getItem(bottomNavigationView.menu.size() - 1)
        // setting the icon style to null does not override the default style
        // so we need to generate the correct icon style
        val fontAwesomeIconStyle = if (tab.iconStyle != null) {
            Iconify.FAIconStyle.fromInt(defaultIconStyle!!.ordinal)
        } else {
            null
        }

        val bitmap = iconAsBitmap(tab.icon, false, false, fontAwesomeIconStyle)
        val iconDrawable = BitmapDrawable(resources, bitmap)

        val pictureURL = tab.iconUrl
        // With no iconBase64, the plain icon string is tested as base64 too.
        val base64string = if (tab.iconBase64 != null) tab.iconBase64 else tab.icon
        runOnUI {
            // Base64 is tried before the URL, so a base64 icon wins over iconUrl; if neither
            // applies, the regular icon is shown again and any earlier overlay is hidden.
            if (StaticMethods.isBase64(base64string)) {
                setBottomMenuItemBase64(base64string, bottomNavigationView.menu.size() - 1)
            } else if (URLUtil.isValidUrl(pictureURL)) {
                setBottomMenuItemUrl(pictureURL, bottomNavigationView.menu.size() - 1)
            } else {
                lastTab.icon = iconDrawable
                resetBottomMenuItemIcon(bottomNavigationView.menu.size() - 1)
            }
            lastTab.title = tab.text

            if (tab.subTapp != null) {
                lastTab.titleCondensed = tab.subTapp?.tappID.toString()
            } else {
                lastTab.titleCondensed = tab.tappID.toString()
            }

            // Exclusive checkable group, so checking lastTab unchecks every other tab.
            bottomNavigationView?.menu?.setGroupCheckable(0, true, true)
            lastTab.isChecked = true
            bottomNavigationView?.invalidate()
            adjustBottomTabsPadding()
        }
    }

    /**
     * set the state for the [MenuItem] at [pos]
     * currently the state set here is only checked
     *
     * @param pos  the position of the menu item counting from the left starting from 0
     *
     */
    fun setSelectedTabPosition(pos: Int) {
        // Only the upper bound is checked; pos must not be negative.
        if (pos >= bottomNavigationView.menu.size()) return

        currentItem = bottomNavigationView?.menu?.getItem(pos)

        if (currentItem != null) {
            runOnUiThread {
                bottomNavigationView?.menu?.setGroupCheckable(0, true, true)
                currentItem?.isChecked = true
            }
        } else {
            // With no item to select, the group is made uncheckable so no tab shows as selected.
            runOnUiThread { bottomNavigationView?.menu?.setGroupCheckable(0, false, true) }
        }
    }

    private fun setSelectedTabItem(tabId: Int) {
        // The current tapp id is recorded even if no menu item matches it.
        TabManager.INSTANCE.currentTappId = tabId
        val menu = bottomNavigationView?.menu

        currentItem = null

        // loop through the menu items to find the one with the given id
        var selectedPos = -1
        // Throws if bottomNavigationView is null.
        for (pos in 0 until menu!!.size()) {
            val menuItem = menu.getItem(pos)

            if (menuItem != null && menuItem.titleCondensed != null) {
                try {
                    val condensedTitle = menuItem.titleCondensed.toString()
                    // isDigitsOnly keeps toInt from throwing on text ids; the first match is
                    // taken.
                    if (TextUtils.isDigitsOnly(condensedTitle) && condensedTitle.toInt() == tabId) {
                        currentItem = menuItem
                        selectedPos = pos
                        break
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        if (selectedPos > -1) {
            setSelectedTabPosition(selectedPos)
        }
    }

    var chaynsAPNGAnimationStarted = false

    fun animateChaynsAPNG() {
        // A new drawable replaces any earlier one on every call.
        chaynsLogoApng = APNGDrawable(AssetStreamLoader(this, "chayns_logo_animated.png"))

        val chaynsMenuItem = customBottomNavigationView?.getMenuItemAt(0)

        if (!SlitteApp.isDarkModeOn(this)) {
            // mutate before setting a filter so the tint does not reach other users of the
            // drawable's state.
            chaynsLogoApng?.mutate()
            val colorFilter = PorterDuffColorFilter(ContextCompat.getColor(this, R.color.chayns_app_main_color), PorterDuff.Mode.SRC_ATOP)
            chaynsLogoApng?.colorFilter = colorFilter
        }

        // Set after the light-mode tint, so an unselected item always ends up in the inactive
        // color.
        if (chaynsMenuItem != null && !chaynsMenuItem.isSelected) {
            chaynsLogoApng?.mutate()
            val color = ContextCompat.getColor(this, com.Renrivo.android.slitte.R.color.custom_bootom_nav_bar_inactive_light_mode)
            // adding a ColorFilter to the Icon. So basically just change the color of the icon
            chaynsLogoApng?.colorFilter = PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP)
        }

        runOnUiThread {

            chaynsMenuItem?.iconView?.setImageDrawable(chaynsLogoApng)

            // 4dp top padding
            val paddingDrawable = (Resources.getSystem().displayMetrics.density * 4f).toInt()
            customBottomNavigationView?.getMenuItemAt(0)?.setIconTopPadding(paddingDrawable)
        }
    }

    /**
     * adapt BottomNavigationLayout parameters and adapt the moved davidMenu
     *
     * @param scaleDown states if the animation should show the davidmenu or set the default bottomnavigation
     * @param force runs the animation without duration, even if the david menu is already in the requested state
     */
    fun animateDavidMenu(scaleDown: Boolean, force: Boolean = false) {
        // Without a mail tab there is no david menu to animate.
        if(PageManager.getInstance().getMailTab() == null) {
            return //has no david-menu so we can return here
        }

        // Nothing animates until the main layout animation has finished.
        if(mainLayoutAnimationDone.not()) {
            return
        }

        // ensure david menu exists
        if(davidMenuLayout == null) {
            createDavidMenu()
        }

        //check if menu items are already initialized
        val menuSize = davidMenuCustomView?.menuItems?.size
        // The menu is rebuilt when it has no items or its first tab has tappID -1. Otherwise the
        // existing items are reused.
        if(menuSize != null && menuSize >= 1) {
            val firstTab = davidMenuCustomView?.menuItems?.get(0)?.tab
            if(firstTab != null && firstTab.tappID == -1) {
                createDavidMenu()
            }
        } else {
            createDavidMenu()
        }

        // Without force, asking for the state the menu is already in does nothing. Force replays
        // the change even when the state is unchanged.
        if((scaleDown == isDavidMenuVisible) && !force) {
            //david menu is already in the requested state so we have nothing to do
            return
        }

        try {
            //transform dimension for animation
            val davidMenuAnimSizeInitial = TypedValue()
            val davidMenuAnimSizeDavid = TypedValue()

            resources.getValue(R.dimen.david_navigation_animation_icon_scale_down, davidMenuAnimSizeInitial ,true)
            resources.getValue(R.dimen.david_navigation_animation_icon_scale_up, davidMenuAnimSizeDavid ,true)

            // With force the duration is 0, so every animator jumps to its end value, but the end
            // listeners still run.
            val animDuration = if (force) 0 else 200

            var startScaleYIcon = davidMenuAnimSizeInitial.float
            var endScaleXIcon = davidMenuAnimSizeInitial.float
            var endScaleYIcon = davidMenuAnimSizeInitial.float

            var bottomNavViewHeightStart : Int // default bottom navigation height
                = resources.getDimensionPixelSize(R.dimen.bottom_navigation_height)

            var bottomNavViewHeightEnd : Int = resources.getDimensionPixelSize(R.dimen.smartclient_bottom_navigation_height)

            // The offset depends on whether the scanner can be shown. At density 2.0 it is 160 px
            // without the scanner and -72 px with it.
            var startTranslationYIconMenu = if(!canShowScanner()) {
                80f * resources.displayMetrics.density
            } else {
                -36f * resources.displayMetrics.density
            }
            // The margins are in dp and are cut to whole pixels further down. At density 1.5, 3 dp
            // gives 4.5, which becomes 4 px.
            var startBottomMarginDavidMenu = 3f * resources.displayMetrics.density
            var endBottomMarginDavidMenu = 39f * resources.displayMetrics.density

            val endTranslationYIconMenu: Float
            val showValue: Int

            // Showing the default bottom navigation swaps the heights and margins. Icons grow from
            // the scale_down size to the scale_up size, and the icon menu moves from 0 to the
            // scanner-dependent offset.
            if(!scaleDown) {
                bottomNavViewHeightStart = resources.getDimensionPixelSize(R.dimen.smartclient_bottom_navigation_height)
                bottomNavViewHeightEnd = resources.getDimensionPixelSize(R.dimen.bottom_navigation_height)

                endScaleYIcon = davidMenuAnimSizeDavid.float
                endScaleXIcon = davidMenuAnimSizeDavid.float

                endBottomMarginDavidMenu = 3f * resources.displayMetrics.density
                startBottomMarginDavidMenu = 39f * resources.displayMetrics.density

                endTranslationYIconMenu = if(!canShowScanner()) {
                    80f * resources.displayMetrics.density
                } else {
                    -36f * resources.displayMetrics.density
                }
                startTranslationYIconMenu = 0.0f

                //show text
                showValue = View.VISIBLE
            } else {
                //hide text
                showValue = View.INVISIBLE

                // When scaling down, icons start at the scale_up size and shrink to the scale_down
                // size, and the icon menu slides back to 0.
                startScaleYIcon = davidMenuAnimSizeDavid.float
                endTranslationYIconMenu = 0.0f
            }

            val heightAnimationList = ArrayList<Animator>()

            var startScaleXIcon = startScaleYIcon

            //set image size
            for (menuItem in customBottomNavigationView?.menuItems!!) {
                if(menuItem != null) {
                    //show text only if the tab allows it
                    if (scaleDown) {
                        // Text follows showValue only for tabs with isShowText. Other tabs get
                        // GONE, so their text takes no space.
                        if(menuItem.tab?.isShowText == true) {
                            menuItem.setTextVisibility(showValue)
                        } else {
                            menuItem.setTextVisibility(View.GONE)
                        }
                    } else {
                        if(menuItem.tab?.isShowText == true) {
                            menuItem.setTextVisibility(showValue)
                        } else {
                            menuItem.setTextVisibility(View.GONE)
                        }
                    }

                    var itemStartScaleYIcon = startScaleYIcon

                    //sites tapp uses its own icon scale
                    if(menuItem.tab?.tappID == 393112) {
                        val davidMenuAnimSizeTapps = TypedValue()
                        resources.getValue(R.dimen.david_navigation_animation_icon_scale_sites_tapp, davidMenuAnimSizeTapps, true)
                        itemStartScaleYIcon = davidMenuAnimSizeTapps.float

                        if(scaleDown) {
                            endScaleYIcon = itemStartScaleYIcon
                            endScaleXIcon = itemStartScaleYIcon
                            itemStartScaleYIcon = startScaleYIcon
                        } else {
                            startScaleXIcon = itemStartScaleYIcon
                        }
                    }

                    val avImgY = ObjectAnimator.ofFloat(menuItem.iconView, "scaleY", itemStartScaleYIcon, endScaleYIcon)
                    // The final scale is pinned again once the animation ends.
                    avImgY.addListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            menuItem.iconView?.scaleY = endScaleYIcon
                        }
                    })

                    val avImgX = ObjectAnimator.ofFloat(menuItem.iconView, "scaleX", startScaleXIcon, endScaleXIcon)
                    avImgX.addListener(object : AnimatorListenerAdapter() {
                        override fun onAnimationEnd(animation: Animator) {
                            menuItem.iconView?.scaleX = endScaleXIcon
                        }
                    })

                    heightAnimationList.add(avImgY)
                    heightAnimationList.add(avImgX)

                    // The value carried here becomes the start scale for every later item, so a
                    // start or end scale set for the sites tapp also applies to the icons after
                    // it.
                    startScaleYIcon = itemStartScaleYIcon
                }
            }

            val davidHeightAnimation = ValueAnimator.ofInt(bottomNavViewHeightStart, bottomNavViewHeightEnd)
            davidHeightAnimation.addUpdateListener { valueAnimator ->
                rlBottomNavigationViewContainer?.let {
                    // The params are assigned back so the view lays itself out again with the new
                    // height.
                    val params = it.layoutParams as ConstraintLayout.LayoutParams
                    params.height = valueAnimator.animatedValue as Int
                    it.layoutParams = params
                }

                rlBottomNavigationView?.let {
                    val params = it.layoutParams as RelativeLayout.LayoutParams
                    params.height = valueAnimator.animatedValue as Int
                    it.layoutParams = params
                }
            }

            davidHeightAnimation.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {

                    rlBottomNavigationViewContainer?.let {
                        val params : ConstraintLayout.LayoutParams = it.layoutParams as ConstraintLayout.LayoutParams
                        params.height = bottomNavViewHeightEnd
                        it.layoutParams = params
                    }

                    rlBottomNavigationView?.let {
                        val params : RelativeLayout.LayoutParams = it.layoutParams as RelativeLayout.LayoutParams
                        params.height = bottomNavViewHeightEnd
                        it.layoutParams = params
                    }
                }

                // On cancel the height still snaps to its end value, so an interrupted animation
                // never leaves a partial height behind.
                override fun onAnimationCancel(animation: Animator) {

                    rlBottomNavigationViewContainer?.let {
                        val params : ConstraintLayout.LayoutParams = it.layoutParams as ConstraintLayout.LayoutParams
                        params.height = bottomNavViewHeightEnd
                        it.layoutParams = params
                    }

                    rlBottomNavigationView?.let {
                        val params : RelativeLayout.LayoutParams = it.layoutParams as RelativeLayout.LayoutParams
                        params.height = bottomNavViewHeightEnd
                        it.layoutParams = params
                    }

                }
            })
            heightAnimationList.add(davidHeightAnimation)

            val colorIconBitmap = if(ColorManager.getINSTANCE().mode == ColorManager.MODE.DARK) {
                ContextCompat.getColor(this, R.color.custom_bootom_nav_bar_background_dark_mode)
            } else {
                ContextCompat.getColor(this, R.color.custom_bootom_nav_bar_background_light_mode)
            }

            val animBottomDavidMenuMargin = ValueAnimator.ofInt(startBottomMarginDavidMenu.toInt(), endBottomMarginDavidMenu.toInt())

            animBottomDavidMenuMargin.addUpdateListener { valueAnimator ->
                davidMenuParams?.bottomMargin = valueAnimator.animatedValue as Int
                davidMenuLayout?.requestLayout()
            }

            animBottomDavidMenuMargin.addListener(object: AnimatorListenerAdapter() {

                override fun onAnimationEnd(animation: Animator) {
                    davidMenuParams?.bottomMargin = endBottomMarginDavidMenu.toInt()
                    davidMenuLayout?.requestLayout()

                    // The flag was already set to the requested state before the set started, so
                    // the menu is hidden only after a collapse has finished sliding.
                    if(isDavidMenuVisible.not()) {
                        davidMenuLayout?.visibility = View.GONE
                    }

                    updateSmartClientBadges(davidBadges)
                }

                // A cancel only snaps the margin to its end value. It neither hides the menu nor
                // updates the badges.
                override fun onAnimationCancel(animation: Animator) {
                    davidMenuParams?.bottomMargin = endBottomMarginDavidMenu.toInt()
                    davidMenuLayout?.requestLayout()
                }
            })
            heightAnimationList.add(animBottomDavidMenuMargin)

            val animValueIconMenu = slidingUpPanelLayout.getAnimate(endTranslationYIconMenu, startTranslationYIconMenu)
            // A null animator is left out, and the other animations still run.
            if(animValueIconMenu != null) {
                heightAnimationList.add(animValueIconMenu)
            }

            val all2DAnimation = AnimatorSet()
            all2DAnimation.duration = animDuration.toLong()

            closeSlidingQRScanner()

            // Dispatchers.Main posts this block rather than running it at once, so
            // isDavidMenuVisible still holds the old state until it runs, and a call made before
            // then passes the check above with that old value.
            CoroutineScope(Dispatchers.Main).launch {
                davidMenuLayout?.setBackgroundColor(colorIconBitmap) //custom_bootom_nav_bar_background

                if(scaleDown) {
                    // The menu must be visible before an expand starts, or its slide-in would not
                    // be seen.
                    davidMenuLayout?.visibility = View.VISIBLE
                }

                isDavidMenuVisible = scaleDown
                all2DAnimation.playTogether(heightAnimationList)
                all2DAnimation.start()
            }
        } catch(e: Exception) {
            // Any failure while building the animations is only logged, and the menu stays as it
            // was.
            Log.w(TAG, e, "Could not animate david-menu")
        }

    }

    private fun createDavidMenu() {
        // Without a mail tab the menu is never built, and any existing menu layout is left
        // untouched.
        if (PageManager.getInstance().getMailTab() == null) return
        // Only the main user gets this menu. A null accounts menu counts as not the main user.
        if (accountsMenu?.isMainUser ?: false) {
            // Creating the DavidMenu
            val items: ArrayList<Tab> = if (PageManager
                    .getInstance()
                    .getNavigationItemById(smartClientTappId)?.childs != null
            ) {
                    PageManager.getInstance().getNavigationItemById(smartClientTappId)?.childs as ArrayList<Tab>
            } else {
                arrayListOf()

            }
            // Pads the list with hidden tabs up to the bottom tab count, or 8 when that is null.
            // For example, 5 children and no bottom tabs give 3 hidden tabs. More children than
            // slots gives a negative count, and nothing is trimmed.
            val addLeerCount = (
                    SlitteApp.getChaynsBottomTabs()?.size ?: 8
                    ) - items.size

            if (1 <= addLeerCount) {
                for (i in 1..addLeerCount) {
                    val leertabs = Tab()
                    leertabs.isShowTab = false
                    items.add(leertabs)
                }
            }
            CoroutineScope(Dispatchers.Main).launch {
                if (davidMenuLayout != null) {
                    // Removes the previous menu layout so that rebuilding does not stack a second
                    // bar inside rlMainContent.
                    rlMainContent.removeView(davidMenuLayout)
                }
                davidMenuLayout = LinearLayout(this@SlitteActivity)
                davidMenuCustomView = CustomBottomNavigationView(
                    this@SlitteActivity,
                    items, false, false, false
                )
                // Restores the stored index so a rebuilt menu keeps the previously selected item.
                davidMenuCustomView?.selectionIndex = davidMenuCurrentIndex
                davidMenuLayout?.addView(
                    davidMenuCustomView,
                    LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT
                    )
                )
                // Background colour depends on dark mode
                val backgroundColor = if (ColorManager.getINSTANCE().mode == ColorManager.MODE.DARK) {
                    ContextCompat.getColor(
                        this@SlitteActivity,
                        R.color.custom_bootom_nav_bar_background_dark_mode
                    )
                } else {
                    ContextCompat.getColor(
                        this@SlitteActivity,
                        R.color.custom_bootom_nav_bar_background_light_mode
                    )
                }
                davidMenuLayout?.setBackgroundColor(backgroundColor)
                davidMenuLayout?.orientation = LinearLayout.HORIZONTAL
                val height = this@SlitteActivity.resources.getDimensionPixelSize(
                    R.dimen.david_menu_height
                )
                davidMenuParams = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT,
                    height
                )
                // The negative margin pushes the bar 10dp past the parent's bottom edge. At
                // density 3 this is -30px.
                davidMenuParams?.bottomMargin =
                    (-10 * this@SlitteActivity.resources.displayMetrics.density).toInt()
                davidMenuParams?.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                // Only the horizontal padding is set to 10dp. The existing top and bottom padding
                // are kept.
                davidMenuLayout?.setPadding(
                    TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        10F,
                        this@SlitteActivity.resources.displayMetrics
                    ).toInt(),
                    davidMenuLayout?.paddingTop ?: 0,
                    TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        10F,
                        this@SlitteActivity.resources.displayMetrics
                    ).toInt(),
                    davidMenuLayout?.paddingBottom ?: 0
                )
                LoginManager.instance.updateSmartClientBadges()
                // The layout is added hidden, so building the menu alone never shows it.
                davidMenuLayout?.visibility = View.GONE

                rlMainContent.addView(davidMenuLayout, davidMenuParams)

            }
        }
    }

    private fun setHeaderName(name: String) {
        if (tvHeaderName == null) tvHeaderName = findViewById(R.id.tvHeaderName)
        runOnUI {
            tvHeaderName?.text = name
        }
        // Measures name itself rather than the view's text, so the width does not depend on the
        // text update above having run.
        tvHeaderName?.post {
            val width = (55 * Resources.getSystem().displayMetrics.density).toInt() // 55dip padding for the card view
            val bounds = Rect()
            if (tvHeaderName?.paint != null) {
                tvHeaderName?.paint?.getTextBounds(name, 0, name.length, bounds)
            }
            // The card is the text width plus 55dp. For example, 200px of text at density 2 gives
            // 310px.
            val cardWidth = bounds.width() + width
            cvHeaderTextBackground.layoutParams?.width = cardWidth
        }
    }

    var headerSelectedTabId: Int? = null
    private fun setHeaderText(text: String, selectedTapp: Int) {
        // Repeated calls for the same tapp id are ignored, even if the text differs. The first
        // call always applies.
        if (headerSelectedTabId == null || headerSelectedTabId != selectedTapp)
            headerSelectedTabId = selectedTapp
        else return
        if (tvHeader == null) tvHeader = findViewById(R.id.tvHeader)
        if (headerLogo == null) headerLogo = findViewById(R.id.headerLogo)
        runOnUI {
            tvHeader?.contentDescription = "$selectedTapp"
            tvHeader?.text = text
            // Empty text leaves the header information as it was.
            if (text.isNotEmpty()) showHeaderInformation(true, false)
        }
    }

    fun setHeaderTextColor(textColor: Int) {
        if (tvHeader == null) tvHeader = findViewById(R.id.tvHeader)
        if (tvHeaderName == null) tvHeaderName = findViewById(R.id.tvHeaderName)
        runOnUI {
            tvHeader?.setTextColor(textColor)
            tvHeaderName?.setTextColor(textColor)
        }
    }

    fun setHeaderBackground(backgroundColor: Int, bottomBorderColor: Int) {
        if (rlHeaderContainer == null) rlHeaderContainer = findViewById(R.id.rlHeaderContainer)
        if (rlHeaderContainerBorder == null) rlHeaderContainerBorder = findViewById(R.id.bottomHeaderBorder)
        runOnUI {
            setHeaderVisibility()
            rlHeaderContainer?.setBackgroundColor(backgroundColor)
            rlHeaderContainerBorder?.setBackgroundColor(bottomBorderColor)
        }
    }

    fun getRunnable(): Runnable {
        return runnable
    }

    private fun isViewSameColor(
        v: View,
        compareColor: Int
    ): Boolean {
        // Returns false when there is no background. A background that is not a ColorDrawable
        // yields null, which never equals an Int.
        val backgroundColor = (v.background ?: return false)
        val viewColor = if (backgroundColor is ColorDrawable) {
            backgroundColor.color
        } else {
            null
        }

        return viewColor == compareColor
    }

    private fun setHeaderVisibility() {
        // Does nothing until rlHeaderContainer has been looked up by one of the setters.
        if (rlHeaderContainer == null) return
        runOnUI {
            // The header shows only on screens that are not small, and never for the smart client
            // or calendar tapps.
            if (!isScreenSmall && TabManager.INSTANCE.currentTappId != smartClientTappId && TabManager.INSTANCE.currentTappId != resources.getInteger(
                    R.integer.calendar_tappid
                )
            ) rlHeaderContainer?.visibility = View.VISIBLE else rlHeaderContainer?.visibility =
                View.GONE
        }
    }

    /**
     * Updates the header visibility and resizes the fragment header, except for the smart client and calendar tapps.
     */
    fun showHideOfflineHeader() {
        if (rlHeaderContainer == null) rlHeaderContainer = findViewById(R.id.rlHeaderContainer)
        if (rlHeaderContainerBorder == null) rlHeaderContainerBorder = findViewById(R.id.bottomHeaderBorder)
        runOnUI {
            setHeaderVisibility()
            if (navigationManager.currentFragment is NewURLFragment
            ) {
                // A fragment with a null tab has a null tappID, which matches neither id, so the
                // header is resized with true.
                if ((navigationManager.currentFragment as NewURLFragment).tab?.tappID != smartClientTappId &&
                    (navigationManager.currentFragment as NewURLFragment).tab?.tappID != resources.getInteger(R.integer.calendar_tappid)
                ) {
                    (navigationManager.currentFragment as NewURLFragment).resizeFragmentHeader(true)
                } else {
                    (navigationManager.currentFragment as NewURLFragment).resizeFragmentHeader(false)
                }
            }
        }
    }

    /**
     * Only one header animation runs at a time. A call during a run cancels it and queues a
     * restart rather than starting a second animator.
     */
    fun changeHeaderColor(isFadingIn: Boolean) {
        if (rlHeaderContainer != null && rlHeaderContainerBorder != null) {
            // A running animation is cancelled; its end listener then restarts it in the other direction
            if (headerAnimation != null) {
                // The restart runs in the opposite direction of the cancelled run, so the
                // isFadingIn of this call is not used.
                restartHeaderAnimation = true
                headerAnimation?.cancel()
                headerBorderAnimation?.cancel()
                return
            }
            // Light mode is the default; dark mode replaces all three colors below.
            var fragmentBackgroundColor = ContextCompat.getColor(this, R.color.fragment_background_light_mode)
            val headerBackground: Int
            var headerBorder = ContextCompat.getColor(this, R.color.custom_bootom_nav_bar_border_light_mode)
            if (locationColorMode == ColorManager.MODE.DARK) {
                fragmentBackgroundColor = ContextCompat.getColor(this, R.color.fragment_background_dark_mode)
                headerBackground = ContextCompat.getColor(this, R.color.custom_bootom_nav_bar_background_dark_mode)
                headerBorder = ContextCompat.getColor(this, R.color.custom_bootom_nav_bar_border_dark_mode)
            } else {
                headerBackground = -1
            }
            val finalEndColor: Int
            val headerBorderEndColor: Int
            if (isFadingIn) {
                // Fading in starts at the page background, so the header emerges from the page.
                headerAnimation = ValueAnimator.ofObject(ArgbEvaluator(), fragmentBackgroundColor, headerBackground)
                headerBorderAnimation = ValueAnimator.ofObject(ArgbEvaluator(), fragmentBackgroundColor, headerBorder)
                finalEndColor = headerBackground
                headerBorderEndColor = headerBorder
            } else {
                headerAnimation = ValueAnimator.ofObject(ArgbEvaluator(), headerBackground, fragmentBackgroundColor)
                headerBorderAnimation = ValueAnimator.ofObject(ArgbEvaluator(), headerBorder, fragmentBackgroundColor)
                finalEndColor = fragmentBackgroundColor
                // Fading out also ends the border on the page background, so no border line stays
                // visible.
                headerBorderEndColor = fragmentBackgroundColor
            }
            val duration = resources.getInteger(R.integer.header_animation_duration)
            headerAnimation?.setDuration(duration.toLong())
            headerBorderAnimation?.setDuration(duration.toLong())
            headerAnimation?.addUpdateListener { animator ->
                rlHeaderContainer?.setBackgroundColor(animator.animatedValue as Int)
            }
            headerBorderAnimation?.addUpdateListener { animator ->
                rlHeaderContainerBorder?.setBackgroundColor(animator.animatedValue as Int)
            }
            // Android calls onAnimationCancel before onAnimationEnd, so a cancelled run first
            // jumps to its end color and then triggers the restart from its own onAnimationEnd.
            headerAnimation?.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationCancel(animation: Animator) {
                    rlHeaderContainer?.setBackgroundColor(finalEndColor)
                }

                override fun onAnimationEnd(animation: Animator) {
                    // Clearing this reference lets the next call start a new animation instead of
                    // cancelling again.
                    headerAnimation = null
                    if (restartHeaderAnimation) {
                        restartHeaderAnimation = false
                        changeHeaderColor(!isFadingIn)
                    }
                }
            })
            headerBorderAnimation?.addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationCancel(animation: Animator) {
                    rlHeaderContainerBorder?.setBackgroundColor(headerBorderEndColor)
                }

                override fun onAnimationEnd(animation: Animator) {
                    // The guard above checks only headerAnimation, so this reference does not gate
                    // new runs.
                    headerBorderAnimation = null
                }
            })
            headerAnimation?.start()
            headerBorderAnimation?.start()
        }
    }

    /**
     * For the first tapp, the logo and title fade in once the page is scrolled. Every other tapp
     * except the smart client shows them at full opacity with the header name hidden.
     */
    fun showHeaderInformation(isScrolled: Boolean, withAnimation: Boolean) {
        if (TabManager.INSTANCE?.currentTappId == smartClientTappId) {
            return
        }
        if (TabManager.INSTANCE?.currentTappId == SlitteApp.getFirstTappId()) {
            tvHeaderName?.setVisibility(View.VISIBLE)
            if (isScrolled) {
                val fadeIn = AlphaAnimation(0.0f, 1.0f)
                fadeIn.setDuration(resources.getInteger(R.integer.header_crossfade_duration).toLong())
                // A missing view counts as visible and is skipped, so only hidden views are faded
                // in.
                if ((headerLogo?.getVisibility() ?: View.VISIBLE) != View.VISIBLE) {
                    headerLogo?.setVisibility(View.VISIBLE)
                    // An animation that has already started is not replayed; the view snaps to
                    // full opacity instead.
                    if (!withAnimation || headerLogo?.getAnimation()?.hasStarted() == true) {
                        headerLogo?.clearAnimation()
                        headerLogo?.setAlpha(1.0f)
                    } else {
                        // The same fadeIn instance drives both the logo and the title.
                        headerLogo?.startAnimation(fadeIn)
                    }
                }
                if ((tvHeader?.getVisibility() ?: View.VISIBLE) != View.VISIBLE) {
                    tvHeader?.setVisibility(View.VISIBLE)
                    if (!withAnimation || tvHeader?.getAnimation()?.hasStarted() == true) {
                        tvHeader?.clearAnimation()
                        tvHeader?.setAlpha(1.0f)
                        return
                    }
                    tvHeader?.startAnimation(fadeIn)
                    return
                }
            }
            return
        }
        // Resets any alpha left by an earlier fade.
        headerLogo?.clearAnimation()
        headerLogo?.setAlpha(1.0f)
        headerLogo?.setVisibility(View.VISIBLE)
        tvHeader?.clearAnimation()
        tvHeader?.setAlpha(1.0f)
        tvHeader?.setVisibility(View.VISIBLE)
        tvHeaderName?.clearAnimation()
        tvHeaderName?.setVisibility(View.GONE)
        cvHeaderTextBackground.setVisibility(View.GONE)
    }

    /**
     * Uses the same priority as sendQRScannerResult: a shown location overlay first, then a URL
     * fragment, then a location fragment. Anything else returns false.
     */
    fun isChaynsWebViewCallback(): Boolean {
        var isCallback = false
        if (navigationManager.isChaynsLocationFragmentCreated && navigationManager.isShowLocation && navigationManager.chaynsLocationFragment != null) {
            val chaynsLocationWebView: ChaynsLocationWebView? = navigationManager.chaynsLocationFragment?.webView
            if (chaynsLocationWebView?.chaynsWebView?.hasCallback(ChaynsWebViewCallback.QR_CODE_ADVANCED) != true) {
                return false
            }
            return true
        } else if (navigationManager.currentFragment is NewURLFragment) {
            val urlFragment = navigationManager.currentFragment as NewURLFragment
            return (urlFragment.webView as ChaynsWebView).chaynsWebView.hasCallback(ChaynsWebViewCallback.QR_CODE_ADVANCED)
        } else if (!(navigationManager.currentFragment is ChaynsLocationFragment)) {
            return false
        } else {
            val locationFragment = navigationManager.currentFragment as? ChaynsLocationFragment
            val chaynsLocationWebView = if (locationFragment != null) locationFragment.webView else null
            if (chaynsLocationWebView != null) {
                isCallback = chaynsLocationWebView.chaynsWebView.hasCallback(ChaynsWebViewCallback.QR_CODE_ADVANCED)
            }
            return isCallback
        }
    }

    /**
     * Closes the scanner first. It then delivers the result to the web view that registered
     * QR_CODE_ADVANCED, or otherwise hands the whole intent to chaynsCodesWebView.
     */
    fun sendQRScannerResult(data: Intent?, qrCode: String?) {
        var webView: ChaynsLocationWebView? = null
        closeSlidingQRScanner(false)
        // An empty scan keeps the previous currentQrCode.
        if (!TextUtils.isEmpty(qrCode)) {
            currentQrCode = qrCode
        }
        if (navigationManager.isChaynsLocationFragmentCreated && navigationManager.isShowLocation && navigationManager.chaynsLocationFragment != null) {
            webView = navigationManager.chaynsLocationFragment?.webView
            if (webView?.chaynsWebView?.hasCallback(ChaynsWebViewCallback.QR_CODE_ADVANCED) != true) {
                // Web view calls go through runOnUiThread, which runs at once when already on the
                // UI thread and posts otherwise.
                runOnUiThread {
                    if (data != null) {
                        Log.i("ExecuteQrEvent", "Forward to web", LogData().add("to", "chaynsCodesWebView as chaynsLocationWebView fallback"))
                        // The stored scanner parameter is handed over once and then cleared, so a
                        // later scan does not reuse it.
                        chaynsCodesWebView?.handleQRCodeResult(data, qrScannerJSONParam)
                        qrScannerJSONParam = null
                        return@runOnUiThread
                    }
                    Log.w("ExecuteQrEvent", "Failed to forward to web", LogData().add("message", "missing intent for chaynsLocationWebView fallback"))
                }
                return
            } else if (data == null || data.extras == null || !data.hasExtra(CameraPreview.intentQrCodeResult)) {
                runOnUiThread {
                    Log.i("ExecuteQrEvent", "Forward to web", LogData().add("to", "chaynsLocationWebView no reuslt"))
                    // webView is non-null here because the first branch returns unless hasCallback
                    // was true.
                    webView!!.fireQRCodeResult(null, null)
                }
                return
            } else if (data.hasExtra(CameraPreview.intentQrCodeResult)) {
                val qrCodeResult = data.extras?.getString(CameraPreview.intentQrCodeResult)
                if (qrCodeResult != null) {
                    runOnUiThread {
                        Log.i("ExecuteQrEvent", "Forward to web", LogData().add("to", "chaynsLocationWebView with result"))
                        webView!!.fireQRCodeResult(qrCodeResult, null)
                    }
                    return
                }
                Log.w("ExecuteQrEvent", "Failed to forward to web", LogData().add("message", "missing intent.extra intentQrCodeResult for chaynsLocationWebView"))
                return
            } else {
                return
            }
        } else if (data != null) {
            val qrCodeResult = data.extras?.getString(CameraPreview.intentQrCodeResult)
            if (qrCodeResult != null) {
                // A current fragment other than these two receives nothing, even though a result
                // exists.
                if (navigationManager.currentFragment is NewURLFragment) {
                    val urlWebView = (navigationManager.currentFragment as NewURLFragment).webView as ChaynsWebView?
                    if (urlWebView?.chaynsWebView?.hasCallback(ChaynsWebViewCallback.QR_CODE_ADVANCED) != true) {
                        runOnUiThread {
                            Log.i("ExecuteQrEvent", "Forward to web", LogData().add("to", "chaynsCodesWebView as chaynsWebView fallback"))
                            chaynsCodesWebView?.handleQRCodeResult(data, qrScannerJSONParam)
                            qrScannerJSONParam = null
                        }
                    } else {
                        runOnUiThread {
                            Log.i("ExecuteQrEvent", "Forward to web", LogData().add("to", "chaynsWebView with result"))
                            (urlWebView as ChaynsWebView).fireQRCodeResult(qrCodeResult, null)
                        }
                    }
                } else if (navigationManager.currentFragment is ChaynsLocationFragment) {
                    val chaynsLocationWebView = (navigationManager.currentFragment as ChaynsLocationFragment).webView
                    // A location fragment without a web view falls back to chaynsCodesWebView.
                    if (chaynsLocationWebView != null) {
                        if (chaynsLocationWebView.chaynsWebView.hasCallback(ChaynsWebViewCallback.QR_CODE_ADVANCED)) {
                            runOnUiThread {
                                Log.i("ExecuteQrEvent", "Forward to web", LogData().add("to", "smartclient"))
                                chaynsLocationWebView.fireQRCodeResult(qrCodeResult, null)
                            }
                        } else {
                            runOnUiThread {
                                Log.i("ExecuteQrEvent", "Forward to web", LogData().add("to", "chaynsCodesWebView as smartclient fallback"))
                                chaynsCodesWebView?.handleQRCodeResult(data, qrScannerJSONParam)
                                qrScannerJSONParam = null
                            }
                        }
                    } else {
                        runOnUiThread {
                            Log.i("ExecuteQrEvent", "Forward to web", LogData().add("to", "chaynsCodesWebView fallback"))
                            chaynsCodesWebView?.handleQRCodeResult(data, qrScannerJSONParam)
                            qrScannerJSONParam = null
                        }
                    }
                }
                return
            }
            Log.w("ExecuteQrEvent", "Failed to forward to web", LogData().add("message", "missing intent.extra intentQrCodeResult"))
            return
        } else {
            Log.w("ExecuteQrEvent", "Failed to forward to web", LogData().add("message", "missing intent"))
        }
    }

    fun showSlidingQRScanner() {
        // The margin is updated before the panel changes, and the panel call is posted to the UI
        // thread, so the method can be called from any thread.
        updateFragmentBottomMargin()
        runOnUiThread {
            slidingUpPanelLayout.show()
        }
    }

    fun hideSlidingQRScanner() {
        updateFragmentBottomMargin()
        runOnUiThread {
            slidingUpPanelLayout.hide()
        }
    }

    fun clearQRScannerCallback() {
        // Runs on the main thread after one second. The QR_CODE_ADVANCED callback is removed only
        // from a ChaynsLocationFragment web view that has it.
        Handler(Looper.getMainLooper()).postDelayed({
            if ((navigationManager.currentFragment is ChaynsLocationFragment)) {
                (navigationManager.currentFragment as? ChaynsLocationFragment)?.webView?.chaynsWebView?.let {
                    if (it.hasCallback(
                            ChaynsWebViewCallback.QR_CODE_ADVANCED
                        )
                    ) {
                        it.removeCallback(ChaynsWebViewCallback.QR_CODE_ADVANCED)
                    }
                }
            }
            navigationManager.clearQRScannerCallback()
        }, 1000)
    }

    @JvmOverloads
    fun openSlidingQRScanner(
        codeType: QRScanCall.CodeType = QRScanCall.CodeType.QR,
        codeFormats: IntArray? = null,
        addJSONParam: Any? = null
    ) {
        // Calls made before the panel layout is set up do nothing.
        if (!::slidingUpPanelLayout.isInitialized) return
        qrScannerJSONParam = addJSONParam
        var delay = 0
        if (isKeyboardOpen) {
            delay = 500
        }
        if (qrScannerJSONParam != null) {
            // A JSON parameter gives a 1000 ms delay even when the keyboard is open, overriding
            // the 500 ms.
            delay = 1000
        }
        CoroutineScope(Dispatchers.Main).launch {
            openSlidingQrScannerAfterDelay(Ref.IntRef().apply { element = delay }, this@SlitteActivity, Ref.ObjectRef<QRScanCall.CodeType>().apply { element = codeType }, codeFormats)
        }
    }

    fun closeSlidingQRScanner(clearJsonParam: Boolean? = true, forceStopCamera: Boolean = false) {
        openScannerWithShortcut = false
        CoroutineScope(Dispatchers.Main).launch {
            delay(100)
            // A null result is treated like false.
            if (SlitteApp.isEnableSlidingQrScanner() == true) {
                if (slidingUpPanelLayout.currentSlidingState != SlidingUpPanelLayout.SlidingState.COLLAPSED) {
                    slidingUpPanelLayout.closeSlidingPanel()
                } else {
                    // The panel is already collapsed, so only the camera preview is told to close.
                    cameraPreview.onPanelClosed(forceStopCamera)
                }
            } else {
                // Without the sliding scanner, the panel is both closed and hidden.
                slidingUpPanelLayout.closeSlidingPanel()
                slidingUpPanelLayout.hide()
            }

            // A null clearJsonParam keeps the stored parameter.
            if (clearJsonParam == true) {
                qrScannerJSONParam = null
            }
        }
    }

    fun handleScreenSizeChanged(useRootView: Boolean, currentScreenHeight: Int) {
        var screenHeight = currentScreenHeight
        if (useRootView) {
            val contentView = window.decorView.findViewById<View>(android.R.id.content)
            if (contentView == null || contentView.height <= 0) {
                return
            }
            // Pixels are converted to dp. For example, 2400 px at density 3.0 gives 800 dp.
            screenHeight = (contentView.height.toFloat() / resources.displayMetrics.density).toInt()

            // subtract the status bar height
            if (SlitteApp.getStatusBarHeightNew(this) > 0) {
                screenHeight -= (SlitteApp.getStatusBarHeightNew(this) / resources.displayMetrics.density).toInt()
            }
        }
        var baseScreenHeight = screenHeight

        if (isKeyboardOpen) {
            // The keyboard height is subtracted so the small-screen thresholds compare only the
            // visible area.
            baseScreenHeight -= keyboardHeightInDp
        }

        // Each keyboard state has its own threshold, and && binds before ||.
        val isScreenSmallNewValue = !isKeyboardOpen && baseScreenHeight <= resources.getInteger(
            R.integer.small_height_no_keyboard
        ) || isKeyboardOpen && baseScreenHeight <= resources.getInteger(
            R.integer.small_height_keyboard
        )
        // only react when the small-screen state changes
        if (isScreenSmallNewValue == isScreenSmall) {
            // The height is still recorded when the small-screen state is unchanged.
            oldActivityHeight = baseScreenHeight
            return
        }
        isScreenSmall = isScreenSmallNewValue

        setHeaderVisibility()
        showHideErrorHeader(!NetworkUtils.isNetworkAvailable())

        navigationManager.currentFragment?.let {
            if (it is NewURLFragment) {
                it.resizeHeaderFragment(isScreenSmall)
            }
        }
        (navigationManager.currentFragment as? NewURLFragment)?.tab?.let {
            // Only the smart client tapp has its fragment header resized, with false.
            if (it.tappID == smartClientTappId) {
                (navigationManager.currentFragment as NewURLFragment).resizeFragmentHeader(false)

            }
        }
        oldActivityHeight = baseScreenHeight
    }

    private fun handleKeyboardOpened() {
        if (isKeyboardOpen) {
            rlBottomNavigationView.visibility = View.GONE
            rlBottomNavigationViewContainer?.visibility = View.GONE
        } else {
            rlBottomNavigationView.visibility = View.VISIBLE
            rlBottomNavigationViewContainer?.visibility = View.VISIBLE
        }
    }

    override fun onKeyboardHeightChanged(height: Int, orientation: Int) {
        // A repeat of the same height and orientation while marginAdded is still set is skipped
        // once, and that skip also clears the flag.
        val isSameValue = marginAdded && lastKeyBoardHeight == height && lastKeyBoardOrientation == orientation
        lastKeyBoardHeight = height
        lastKeyBoardOrientation = orientation
        if (isSameValue) {
            marginAdded = false
            return
        }
        marginAdded = true
        // Only repeats arriving within 100 ms of an applied change count as duplicates.
        Handler(Looper.getMainLooper()).postDelayed({marginAdded = false},100)
        alHotCards?.onKeyboardHeightChanged(height, this@SlitteActivity)
        val params = rlFragmentContainer.layoutParams
        if (params is RelativeLayout.LayoutParams) {
            params.apply {
            }
        }
        val hasNavigationBar = SlitteApp.hasNavigationBar(this)
        val size = resources.displayMetrics.density
        val normalMargin = if (isSmartClientVisible) {
            resources.getDimension(R.dimen.fragment_bottom_margin_david_menu)
        } else {
            resources.getDimension(R.dimen.fragment_bottom_margin_infocenter)
        }
        val keyboardMargin =
            resources.getDimension(R.dimen.fragment_bottom_margin_keyboard)
        // A height of zero or less means the keyboard is closed, and the margin falls back to the
        // normal value for the current bottom menu.
        val marginToUpdate = if (height <= 0) {
            isKeyboardReOpen = false
            resources.getDimension(R.dimen.bottom_navigation_height)
            normalMargin.toInt()
        } else {
            isKeyboardReOpen = true
            val margin =
                if (size >= 3 && !displayHelper.isLandScape || hasNavigationBar) keyboardMargin.toInt() else 0
            height + margin
        }
        // Margins of two thirds of the screen height or more are dropped. With a screen height of
        // 2400 the limit is 1600, so a 1700 margin leaves the layout unchanged.
        if (marginToUpdate < (SlitteApp.screenHeight.toFloat() * 2.0f / 3.0f).toInt()) {
            keyboardHeight = marginToUpdate
            updateFragmentBottomMargin(marginToUpdate)
        }
    }

    fun setFBPermissions(permissions: ArrayList<String>?) {
        this.permissions = permissions
        val currentFragment = navigationManager.currentFragment
        if (currentFragment is NewURLFragment) {
            currentFragment.webView?.chaynsWebView?.setFBPermissions(this.permissions)
        }
    }

    fun requestScreenRecordingStart(callback: ChaynsScreenRecordingFactory.ScreenRecordRequestStartCallback?) {
        val projectionManager =
            getSystemService(MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
        val permissionIntent = projectionManager.createScreenCaptureIntent()
        // The callback is stored before the intent is launched so the result for request code 1002
        // can reach it.
        requestScreenRecordingStartCallback = callback
        startActivityForResult(permissionIntent, REQUEST_CODE_START_SCREEN_RECORD)
    }

    fun bleServer(enabled: Boolean, callback: Callback<Any>?) {
        // A null callback keeps the previously stored one.
        if (callback != null) bleServerCallback = callback
        bleManager.bleServer(enabled, callback)
    }

    fun startBleServer(enabled: Boolean, setupKey: String?, callback: Callback<Int>?) {
        // A null callback keeps the previously stored one.
        if (callback != null) scanBleCallback = callback
        bleManager.startBleServer(enabled, setupKey, callback)
    }

    @Subscribe
    fun onNFCEvent(_event: OnNFCEvent) {
        if (_event.isActivate) {
            enableNFC()
        } else {
            disableNFC()
        }
    }

    @Subscribe
    fun onLoggedInEvent(_event: OnLoggedInEvent) {
        // Both login states refresh the offline header. Only ALREADY_LOGGED_IN also checks whether
        // the token needs renewing.
        if(_event.loginState == TobitLoginCall.STATES.ALREADY_LOGGED_IN) {
            checkRenewTokenReload()
            showHideErrorHeader(!NetworkUtils.isNetworkAvailable())
        } else if(_event.loginState == TobitLoginCall.STATES.SUCCESS) {
            showHideErrorHeader(!NetworkUtils.isNetworkAvailable())
        }
        Log.v(TAG, "onLoggedInEvent")
        if (_event.loginState == TobitLoginCall.STATES.SUCCESS || _event.loginState == TobitLoginCall.STATES.ALREADY_LOGGED_IN) {
            if (LoginManager.getInstance().isFBLoggedIn) {
                var input: InputStream? = null
                try {
                    val url = URL(LoginManager.getInstance().facebookProfilePicture)
                    val urlConnection = url.openConnection() as HttpURLConnection
                    urlConnection.connect()
                    if (urlConnection.responseCode == HttpURLConnection.HTTP_OK) {
                        input = urlConnection.inputStream
                        try {
                            // this is the download stream
                            val inBuffer = BufferedInputStream(urlConnection.inputStream,
                            5 * 1024)

                            // this is where we save the file
                            if (FileManager.saveFile(FileManager.getImagePath(SlitteApp.appContext, FileManager.eImageTypes.facebookProfileImage, "userimage_tmp.jpg"), inBuffer) && FileManager.renameFile(FileManager.getImagePath(SlitteApp.appContext, FileManager.eImageTypes.facebookProfileImage, "userimage_tmp.jpg"), FileManager.getImagePath(SlitteApp.appContext, FileManager.eImageTypes.facebookProfileImage, "facebookimage.jpg"))) {
                                EventBus.getInstance().post(OnUserImageChanged(true, false))
                            }
                        } catch (_ex: Exception) {
                            _ex.printStackTrace()
                        }

                    }
                } catch (_e: Exception) {
                    _e.printStackTrace()
                } finally {
                    // input is only set on HTTP 200, so nothing is closed for other responses or
                    // for failures before that point.
                    if (input != null) {
                        try {
                            input.close()
                        } catch (_ex: IOException) {
                            _ex.printStackTrace()
                        }

                    }
                }
            }
            if(UIHandler != null) {
                // A zero delay still queues the work behind pending handler messages. The cached
                // tabs are dropped only once the bottom navigation has items. Nothing runs while
                // UIHandler is null.
                UIHandler!!.postDelayed({
                    if (bottomNavigationView.menu.size() > 0) {
                        currentBottomTabs = null
                    }
                }, 0)
            }
        }
    }

    @Subscribe
    fun onAudioStreamStatusChange(_event: OnAudioStreamStatusChangedEvent) {
        Log.v(TAG, "onAudioStreamStatusChange",
        LogData().add("event", _event.status))
        SlitteApp.setPlayStream(_event.isIsPlaying)
        // With no location fragment, the stream state is still stored but no web view is notified.
        if (navigationManager.chaynsLocationFragment == null) return
        val callback = navigationManager.chaynsLocationFragment?.webView?.chaynsWebView
        if(callback != null && callback.hasCallback(ChaynsWebViewCallback.RADIO_INFO_CHANGED)) {
            // Without an error type the callback gets the stream status; otherwise it gets the
            // error type and description.
            if (_event.errorType == null)
                callback
                .getCallback(ChaynsWebViewCallback.RADIO_INFO_CHANGED)
                ?.callback(
                GetRadioInfoCall.GetRadioInfoRetValue(_event.streamUrl,
                _event.status)
                )
            else callback
                .getCallback(ChaynsWebViewCallback.RADIO_INFO_CHANGED)
                ?.callback(
                GetRadioInfoCall.GetRadioInfoRetValue(_event.streamUrl,
                _event.errorType, _event.description)
                )
        }
    }

    fun onNFCReceivedFromService(_event: OnNFCReceivedFromSystemIntentEvent) {
        val currentFragment = navigationManager.currentFragment
        // The current fragment is read before the async task starts. Inside the task, the location
        // web view takes precedence over a NewURLFragment.
        TaskExecutor.executeAsynchronous {
            val webView = navigationManager.chaynsLocationFragment?.webView
            if(webView != null && navigationManager.isShowLocation) {
                // With recognition on, the raw NFC intent goes to NFCRecognitionCheckService along
                // with the web view's interval and vibrate settings. This branch returns before
                // startedWithIntent is set.
                if(webView.isNFCRecognitionOn) {
                    val service = Intent(SlitteApp.appContext, NFCRecognitionCheckService::class.java)
                    service.putExtra("INTENT_EXTRA_NFC_DATA", _event.intent)
                    service.putExtra("INTENT_EXTRA_INTERVAL", webView.chaynsWebView.getNFCRecognitionInterval())
                    service.putExtra("INTENT_EXTRA_VIBRATE", webView.chaynsWebView.getNFCRecognitionVibrate())
                    try {
                        SlitteApp.appContext?.startServiceIntent(service)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    intent = null
                    return@executeAsynchronous
                } else if(webView.isNFCRfidCallbackOn) {
                    val rfid = NFCManager.getRFID(_event.intent, true)
                    if (rfid != null && rfid.isNotBlank()) {
                        EventBus.getInstance().post(OnProCardEvent(rfid))
                    }
                }
            } else if(currentFragment is NewURLFragment) {
                if(currentFragment.webView?.isNFCRecognitionOn == true) {
                    val service = Intent(SlitteApp.appContext, NFCRecognitionCheckService::class.java)
                    service.putExtra("INTENT_EXTRA_NFC_DATA", _event.intent)
                    service.putExtra("INTENT_EXTRA_INTERVAL", currentFragment.webView!!.chaynsWebView.getNFCRecognitionInterval())
                    service.putExtra("INTENT_EXTRA_VIBRATE", currentFragment.webView!!.chaynsWebView.getNFCRecognitionVibrate())
                    try {
                        (SlitteApp.appContext)?.startServiceIntent(service)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    intent = null
                    return@executeAsynchronous
                } else {
                    // The RFID is read in every case, but it is posted only when the RFID callback
                    // is on and the value is not blank.
                    val rfid = NFCManager.getRFID(_event.intent, true)
                    if(currentFragment.webView?.isNFCRfidCallbackOn == true) {
                        if (rfid != null && rfid.isNotBlank()) {
                            EventBus.getInstance().post(OnProCardEvent(rfid))
                        }
                    }
                }
            }
            // Reached when no recognition service was started. The intent is cleared and the start
            // is marked as handled.
            intent = null
            startedWithIntent = true
        }
    }

    @Subscribe
    fun onSlitteDataDownloadComplete(_event: OnUpdateCompleteEvent) {
        Log.v(TAG, "onSlitteDataDownloadComplete")
        // Bus events may arrive off the main thread, and the footer must be updated on the UI
        // thread.
        runOnUiThread(({
            updateFooter()
        }))

    }

    @Subscribe
    fun onKeyboardShown(_event: OnShowKeyboardEvent?) = if (_event == null) {
        Unit
    } else {
        if (_event.value > 0) {
            // density is pixels per dp, so an 840 px keyboard at density 2.625 gives 320 dp. A
            // value of 0 or less keeps the previous height.
            val densityDpi = resources.displayMetrics.density

            keyboardHeightInDp = (_event.value / densityDpi).toInt()
        }

        when {
            // Only state changes act, so repeated events with the same state are ignored. On close
            // the height is reset to 0 before the handlers run.
            _event.isShowing && !isKeyboardOpen -> {
                isKeyboardOpen = true
                handleKeyboardOpened()
                handleScreenSizeChanged(true, 0)
            }
            !_event.isShowing && isKeyboardOpen -> {
                isKeyboardOpen = false
                keyboardHeightInDp = 0
                handleKeyboardOpened()
                handleScreenSizeChanged(true, 0)
            }
            else -> {}
        }
    }

    @Subscribe
    fun onNetworkChangeEvent(_event: OnNetworkChangeEvent) {
        if(_event.response != null && _event.response!!.isConnected) {
            // Only a change from disconnected to connected reloads the codes web view. Because the
            // flag starts false, the first connected event also reloads. The snackbar is hidden on
            // every connected event.
            if(!isNetworkConnected) {
                isNetworkConnected = true
                runOnUiThread {
                    chaynsCodesWebView?.reload()
                }
            }
            SnackbarManager.getINSTANCE().hideSnackbar()
        } else {
            isNetworkConnected = false
        }
    }

    @Subscribe
    fun onAppBackgroundUpdate(_event: OnAppBackgroundUpdate) {
        if(_event.isBgChange) {
            setContainerBackground()
        }
    }

    @Subscribe
    fun onInstagramLoginDone(_event: OnInstaLoggedInEvent) {
        val response = AuthLoginResponse(AuthProvidersLoginCall.AuthProvider.Instagram, null)
        response.authorizationCode = _event.accessCode
        response.redirectURI = "https://login.vendor.example/redirect/v3/index.html"
        // Any non-canceled result is reported as Successful.
        response.loginState = if(_event.canceled) AuthProvidersLoginCall.LoginStates.Canceled.value else AuthProvidersLoginCall.LoginStates.Successful.value
        LoginManager.getInstance().login(response)
    }

    @Subscribe
    fun onAppleLoginDone(_event: OnAppleLoggedInEvent) {
        val response = AuthLoginResponse(AuthProvidersLoginCall.AuthProvider.Apple, null)
        response.authorizationCode = _event.accessCode
        response.redirectURI = "https://auth.vendor.example/v2/redirect/apple"
        response.loginState = if(_event.canceled) AuthProvidersLoginCall.LoginStates.Canceled.value else AuthProvidersLoginCall.LoginStates.Successful.value
        LoginManager.getInstance().login(response)
    }

    @Subscribe
    fun onSubTappChangedEvent(_event: OnSubTappChanged) {
        // A sub-tapp change is handled exactly like a tab change.
        onTabsChangedEvent(OnTabsChangedEvent(true))
    }

    @Subscribe
    fun onTabsChangedEvent(_event: OnTabsChangedEvent?) {
        Log.v(TAG, "onTabsChangedEvent")
        // Tab changes are only flagged while paused and replayed in onPostResume. Changes that
        // arrive while the activity is active are handled at once.
        if(activityPaused) {
            tappsChanged = true
        } else {
            lifecycleScope.launch(Dispatchers.IO) { tabsChangedTask(_event) }
        }
    }

    @Subscribe
    fun onDavidServerChangedEvent(event: OnDavidServerChangedEvent?) {
        // A null event is ignored. Only the first tapp's fragment is notified, and only if it is a
        // NewURLFragment with a registered DAVID_SERVER_CHANGE callback.
        event?.let {
            val fragment = navigationManager.getFragmentById(SlitteApp.getFirstTappId())
            if (fragment is NewURLFragment) {
                val callback = fragment.webView?.chaynsWebView
                if(callback != null && callback.hasCallback(ChaynsWebViewCallback.DAVID_SERVER_CHANGE)) {
                    callback
                        .getCallback(ChaynsWebViewCallback.DAVID_SERVER_CHANGE)
                        ?.callback(
                            DavidServerResponse(SlitteApp.getDefaultServer())
                        )
                }
            }
        }
    }

    fun pullToRefresh(_on: Boolean, webviewType: ChaynsUIFactory.WebviewType?, tappId: Int) {
        navigationManager.pullToRefresh(_on, webviewType, tappId)
    }

    /**
     * Pull-to-refresh can only be enabled for the main web view.
     */
    fun isPTREnabled(webviewType: ChaynsUIFactory.WebviewType) =
    if(webviewType == ChaynsUIFactory.WebviewType.MAIN_WEBVIEW) navigationManager.isPTREnabled else false

    fun reLoginOnChaynsLocation() {
        val webView = navigationManager.chaynsLocationFragment?.webView
        webView ?: return
        // No reload happens while the location is showing or when there is no web view.
        if(navigationManager.isShowLocation) return
        val headers : MutableMap<String, String> = HashMap()
        // The Authorization header is added only when a token exists.
        if (LoginManager.getInstance().currentToken != null) {
            headers["Authorization"] = "Bearer ${LoginManager.getInstance().currentToken}"
        }
        headers["X-mychanys"] = "7214"
        runOnUiThread {
            webView.url?.let { webView.loadUrl(it, headers, currentSiteId, false)}
        }
    }

    fun forceReRenderWebview() {
        // Fragments other than NewURLFragment are left unchanged.
        when(val fragment = navigationManager.currentFragment) {
            is NewURLFragment -> {
                fragment.forceReRenderWebview()
            }
        }
    }

    // members
    private var footer: View? = null

    /**
     * Objects to handle access to camera
     */
    private var mCameraPhotoPath: String? = null

    private fun updateFooter() {
        // if footer is null: create and add it to the listview
        // doing this bevor the listview is rendered avoids a fallacy
        if (footer == null) {
            footer = inflater.inflate(R.layout.left_menu_footer, null, false)

            val colors = ColorManager.getINSTANCE()
            colors?.let {
                val footerBackground: Int = it.menuFooterBackground
                val nkcFooter = footer?.findViewById<View>(R.id.rlLeftMenuItemContainer)
                nkcFooter?.setBackgroundColor(footerBackground)
            }

            // init items
            val itvTappIcon = footer?.findViewById<IconView>(R.id.itvTappIcon)
            itvTappIcon?.setTextColor(ColorManager.getINSTANCE().menuInActiveIcon)

            tabsListView.addFooterView(footer)
        }

        // update colors
        val colors = ColorManager.getINSTANCE()
        var headerColor = if (colors == null) null else colors.menuGroupArrow

        // High text contrast overrides the menu color: black on non-dark themes, white on dark.
        if (SlitteApp.isHighTextContrastEnabled()) {
            headerColor = if (SettingsManager.getINSTANCE(this).themeMode != ColorManager.MODE.DARK)
                Color.BLACK
            else
                Color.WHITE
        }
        val vSectionDivider = footer?.findViewById<View>(R.id.vSectionDivider)
        var divParams = vSectionDivider?.getLayoutParams() as? RelativeLayout.LayoutParams
        vSectionDivider?.setLayoutParams(divParams)

        // init items
        // init settings item
        val tvSettings = footer?.findViewById<TextView>(R.id.tvSettings)
        tvSettings?.setText(R.string.activity_label_settings)
        if (headerColor != null && tvSettings != null) {
            tvSettings.setTextColor(headerColor)
        }

        tvSettings?.setTypeface(FontManager.NORMAL)
        tvSettings?.setOnClickListener(View.OnClickListener {
            startActivity(Intent(this@SlitteActivity, SlittePreferenceActivity::class.java))
            overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left)
        })

        // init login item
        val tvLogin = footer?.findViewById<TextView>(R.id.tvLogin)
        // When the user is logged out, the login item is hidden. It is only shown and clickable as
        // a logout button.
        if (!LoginManager.getInstance().isLoggedIn) {
            tvLogin?.setVisibility(View.GONE)
            tvLogin?.setText(TextStrings.General.getLogin())
        } else {
            tvLogin?.setVisibility(View.VISIBLE)
            tvLogin?.setText(TextStrings.General.getLogout())
            tvLogin?.setOnClickListener(View.OnClickListener { LoginManager.getInstance().logout(false, "Used logout button") })
        }
        if (headerColor != null && tvLogin != null) {
            tvLogin.setTextColor(headerColor)
        }

        tvLogin?.setTypeface(FontManager.NORMAL)
        val rlSettingsContainer = footer?.findViewById<View>(R.id.rlLeftMenuItemContainer)
        rlSettingsContainer?.setOnClickListener(View.OnClickListener {
            startActivity(Intent(this@SlitteActivity, SlittePreferenceActivity::class.java))
            overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left)
        })

        // init divider
        val vLeftMenuDivider2 = footer?.findViewById<View>(R.id.vLeftMenuDivider2)
        vLeftMenuDivider2?.setVisibility(View.VISIBLE)

        // init imprint layout
        val rlImprint = footer?.findViewById<View>(R.id.rlFooterImprintContainer)
        rlImprint?.setVisibility(View.VISIBLE)
        rlImprint?.setBackground(null)

        val tvImprint = footer?.findViewById<TextView>(R.id.tvImprint)
        tvImprint?.setTypeface(FontManager.NORMAL)
        tvImprint?.setText(TextStrings.Settings.Additional.getOpenImprint())

        // The imprint link is shown only when a tapp id greater than 0 is configured. The click
        // handler reads the imprint again when clicked.
        if (SettingsManager.getINSTANCE(this).getImprint() != null &&
                SettingsManager.getINSTANCE(this).getImprint().imprintTappId > 0) {
            tvImprint?.setVisibility(View.VISIBLE)
            if (headerColor != null && tvImprint != null) {
                tvImprint.setTextColor(headerColor)
            }

            tvImprint?.setOnClickListener(View.OnClickListener { v ->
                val imprint = SettingsManager.getINSTANCE(
                        this@SlitteActivity)
                        .getImprint()
                EventBus.getInstance().post(
                        OnSelectTapEvent(true, imprint.imprintTappId,
                                imprint.imprintParam, OnSelectTapEvent.TapEventType.TAPPID, false))
            })
        } else {
            tvImprint?.setVisibility(View.GONE)
        }

        // init privacy layout
        val tvPrivacy = footer?.findViewById<TextView>(R.id.tvPrivacy)
        tvPrivacy?.setTypeface(FontManager.NORMAL)
        tvPrivacy?.setText(TextStrings.Settings.Additional.getOpenDataPrivacy())
        // The privacy link follows the same rule, using privacyTappId.
        if (SettingsManager.getINSTANCE(this).getImprint() != null &&
                SettingsManager.getINSTANCE(this).getImprint().privacyTappId > 0) {
            tvPrivacy?.setVisibility(View.VISIBLE)
            if (headerColor != null && tvPrivacy != null) {
                tvPrivacy.setTextColor(headerColor)
            }

            tvPrivacy?.setOnClickListener(View.OnClickListener {
                val imprint = SettingsManager.getINSTANCE(
                        this@SlitteActivity)
                        .getImprint()
                this@SlitteActivity.onSelectTabEvent(
                        OnSelectTapEvent(imprint.privacyTappId,
                                imprint.privacyParam, OnSelectTapEvent.TapEventType.TAPPID, false, true))
            })
        } else {
            tvPrivacy?.setVisibility(View.GONE)
        }

        val vFooterPlaceholder = footer?.findViewById<View>(R.id.vFooterPlaceholder)
        // The placeholder fills the space below the menu. For example, 1920 - (1500 + 2 × 96)
        // gives 228 px.
        val height = (displayHelper.size.y
                - (TabManager.getINSTANCE().totalListHeight + resources.getDimension(R.dimen.menu_child_height) * 2)).toInt()
        var params: ViewGroup.LayoutParams? = null
        if (vFooterPlaceholder != null) {
            params = vFooterPlaceholder.getLayoutParams()
        }
        // A zero or negative value means the menu is already full height, so the layout height is
        // left as it is.
        if (height > 0 && params != null) {
            params.height = height
            vFooterPlaceholder?.setLayoutParams(params)
        }
    }

    /**
     * Adds the given tapp to the history.
     *
     * @param event The tapp that should be added
     */
    fun addToHistory(event: OnSelectTapEvent) {
        // A tapp opened from the history is not recorded again. Otherwise navigating back would
        // reorder the list.
        if (event.isSelectFromHistory) {
            // its from history = dont add
            return
        }
        val tappID = event.tappID
        val tapp = TabManager.getINSTANCE().getTapp(tappID)

        if (tapp == null) {
            return
        }

        // if the url has a parameter that the tapp should be skipped on the history, skip it
        val url = tapp.getUrl()
        // The check ignores case because the URL is lowercased first, so "SkipOnBackHistory=1"
        // also keeps the tapp out of the history.
        if (!TextUtils.isEmpty(url) && url!!.lowercase(Locale.ROOT).contains("skiponbackhistory=1")) {
            return
        }

        // remove the tapp when it is already in the history
        if (lastTapps?.contains(tappID) == true) {
            lastTapps?.remove(tappID)
        }

        // add the tapp to the history end
        lastTapps?.add(tappID)
    }

    /**
     * Remove the given tappId from the history
     *
     * @param tappId the tappId that shall be removed
     */
    fun removeFromHistory(tappId: Int) {
        // Because addToHistory never stores duplicates, removing the first match clears the id
        // completely. If the history list is null, nothing happens.
        if (lastTapps?.contains(tappId) == true) {
            lastTapps?.remove(tappId)
        }
    }

    /**
     * Exit the App
     */
    private fun exit() {
        Log.v(TAG, "exit")
        try {
            val ista = IntercomThreadActivity.getInstance()
            ista?.moveTaskToBack(true)
            moveTaskToBack(true)

            // The app is marked as backgrounded before the stream check, so this happens whether
            // or not music is playing.
            SlitteApp.setAppFromBackground(true)

            // stop music if playing
            if (!SlitteApp.isPlayStream()) {
                return
            }

            // The stop request goes to the service only when a stream is playing. The "stop" URL
            // extra goes with the STOP_STREAM action.
            val ams = Intent(this, AudioStreamService::class.java)
            ams.action = "com.Renrivo.android.slitte.STOP_STREAM"
            ams.putExtra("INTENT_EXTRA_STREAM_URL", "stop")
            startService(ams)

            SingletonServiceManager.audioStreamService = true
        } catch (e: Exception) {
            Log.e(TAG, e, "Failed to exit")
        }

    }

    /**
     * Request code 16 marks a file-chooser result. Other codes, or a result with no pending
     * callback, are ignored.
     */
    fun handleSelectFileActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == INPUT_FILE_REQUEST_CODE
                && mFilePathCallback != null) {
            var results: Array<Uri>? = null
            if (resultCode == Activity.RESULT_OK) {
                try {
                    // A multi-select result arrives as clip data, so every item is collected. A
                    // single pick arrives as the data string.
                    if (data != null && data.getClipData() != null &&
                            data.getClipData().getItemCount() > 0) {

                        val  uriList = ArrayList<Uri>()
                        val clipItems = data.getClipData()

                        for (i in 0 until clipItems.getItemCount()) {
                            uriList.add(clipItems.getItemAt(i).getUri()!!)
                        }
                        results = uriList.toTypedArray()
                    } else {
                        val dataString = data?.getDataString()
                        if (dataString != null) {
                            results = arrayOf(Uri.parse(dataString))
                        } else {
                            // With neither clip data nor a data string, the result is taken to be
                            // the camera capture. The path is used once and then cleared.
                            results = arrayOf(Uri.parse(mCameraPhotoPath))
                            mCameraPhotoPath = null //reset camera path afterwards
                        }
                    }
                } catch (ex: java.lang.Exception) {
                    ex.printStackTrace()
                    Log.e(TAG, ex, "HandleSelectFileActivityResult. Exception")
                }

            }

            // The callback always gets an answer, even on cancel or failure, and then it is
            // cleared so it fires only once. Results stay null when the result is not RESULT_OK or
            // when parsing throws.
            mFilePathCallback?.onReceiveValue(results)
            mFilePathCallback = null
        }
    }

    private fun handleSignInResult(completedTask: Task<GoogleSignInAccount>) {
        try {
            val account = completedTask.getResult(ApiException::class.java)

            val idToken: String?
            if (account == null || account.idToken == null)
                return

            idToken = account.idToken
            val response = AuthLoginResponse(AuthProvidersLoginCall.AuthProvider.Google, idToken)
            response.loginState = AuthProvidersLoginCall.LoginStates.Successful.value
            LoginManager.getInstance().login(response)

        } catch (e: ApiException) {
            val response = AuthLoginResponse(AuthProvidersLoginCall.AuthProvider.Google, null)
            response.error = e.message
            // A user cancel is reported as Canceled, and every other status code as Error. Both
            // cases still go to login() so the caller gets an answer.
            if (e.statusCode == GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
                Log.i(TAG, e, "handleSignInResult:canceled")
                response.loginState = AuthProvidersLoginCall.LoginStates.Canceled.value
            } else {
                Log.e(TAG, e, "handleSignInResult:error")
                response.loginState = AuthProvidersLoginCall.LoginStates.Error.value
            }

            LoginManager.getInstance().login(response)
        }

    }

    /**
     * Tells currently added fragment to recalculate its subview heights and reposition
     */
     fun recalculateViews() {
        // The fragment is read on the calling thread, but recalculation runs on the UI thread.
        // Only a NewURLFragment is recalculated.
        val currentFragment = navigationManager.currentFragment
        runOnUiThread(Runnable {
            if (currentFragment is NewURLFragment) {
                currentFragment.recalculateView()
            }
        })
    }

    /**
     * Clears the first start flag after a short delay.
     */

    private fun scheduleUpdate() {
        Log.v(TAG, "scheduleUpdate")
        // If UIHandler is null, nothing is scheduled and the flag stays set. After 2000 ms the
        // flag is written only while it is still true.
        UIHandler?.postDelayed({
            isFirstStart = false
            // a redirect held back during the first start runs now
            chaynsDeRedirectAction?.let { UIHandler?.post(it) }
            val first_start = Preferences.getPreference(SlitteApp.getAppContext(), "first_start", true)
            if (!first_start) {
                return@postDelayed
            }
            Preferences.setPreference(SlitteApp.getAppContext(), "first_start", false)
        }, 2000)
    }

    /**
     * Both a JSON object and a JSON array count as valid. Any other string, including an empty
     * one, returns false.
     */
    private fun isJSONValid(test: String): Boolean {
        try {
            JSONObject(test)
        } catch (ex: JSONException) {
            // e.g. in case JSONArray is valid as well...
            try {
                JSONArray(test)
            } catch (ex1: JSONException) {
                return false
            }

        }

        return true
    }

    fun iconAsBitmap(_iconName: String,
                     bigIcon: Boolean,
                     withShadow: Boolean,
                     style: Iconify.FAIconStyle?,
                     iconColor: Int = -1): Bitmap? {
        try {
            val res = resources

            val width:Int
            val height:Int
            // Icons are always square. Big icons use one size for all fonts, while small ones pick
            // a width by font family.
            if (bigIcon) {
                width = res.getDimensionPixelSize(R.dimen.bottom_navigation_icon_font_size_big)
                height = width
            } else {
                // The "fa" prefix check ignores case, so every Font Awesome style gets the Font
                // Awesome width.
                if (_iconName.startsWith("fa", true)) { //support all FA fonts
                    width = res.getDimensionPixelSize(R.dimen.bottom_navigation_icon_fontawesome_width)
                } else {
                    width = res.getDimensionPixelSize(R.dimen.bottom_navigation_icon_font_width)
                }
                height = width
            }

            // Examples that match in full: "fa-home", "fab fa-github", "far fa-star", "ts-foo".
            // Names that match neither pattern return null.
            if (_iconName.matches(Regex("^(fa([bdlrst])?\\s)?(fa-[\\w-]+)"))
            ||  _iconName.matches(Regex("^(ts-[\\w-]+)"))) {
                // When no style is given, SOLID is used.
                return FAIconManager.getInstance(applicationContext).getBitmap(
                        applicationContext, _iconName, style ?: Iconify.FAIconStyle.SOLID,
                        width, height, iconColor, withShadow, 0
                )
            }
        } catch (e: Exception) {
            Log.e(TAG, e, "error getIconAsBitmap")
        }

        return null
    }

    private var mNotSitesViewTappId: Int = -1

    enum class ACTIVITIES(val value: Int) {
        Preferences(0x0),
        Push(0x1)
    }

    fun restoreShowNoSitesView(tappId: Int) {
        // Only the tapp that set the no-sites view gets its stored state back; switching to any
        // other tapp hides it.
        if (tappId == mNotSitesViewTappId) {
            setShowNoSitesView(showNoSitesView, false)
        } else {
            setShowNoSitesView(false, false)
        }
    }

    private fun showHideNoSiteView(show: Boolean) {
        runOnUiThread {
            try {
                // Returns quietly when the layout has no promote-scanner view.
                val ivPromoteScanner =
                    findViewById<ImageView?>(R.id.ivPromoteScanner) ?: return@runOnUiThread
                if (show) {
                    // Logo and scanner promotion are shown only while the first tab (index 0) is
                    // selected, but hiding always applies.
                    if (customBottomNavigationView != null && customBottomNavigationView!!.currentTabIndex == 0) {
                        ivChaynsLogo?.visibility = View.VISIBLE
                        ivPromoteScanner.visibility = View.VISIBLE
                    }
                } else {
                    ivChaynsLogo?.visibility = View.GONE
                    ivPromoteScanner.visibility = View.GONE
                }
            } catch (e: Exception) {
                Log.w(TAG, e.message)
            }
        }
    }

    private fun enableNFC() {
        Log.v(TAG, "enableNFC")
        try {
            // Two filters: TAG_DISCOVERED with the default category, and TECH_DISCOVERED, which is
            // narrowed by the tech list to MifareUltralight tags.
            val nfcFilters =
                arrayOfNulls<IntentFilter>(2)
            val filter =
                IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED)
            filter.addCategory(Intent.CATEGORY_DEFAULT)
            nfcFilters[0] = filter
            nfcFilters[1] = IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED)
            val pendingIntent = PendingIntent.getActivity(
                this,
                0,
                Intent(this, javaClass).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP),
                // mutable, so the system can add the tag's action and extras
                getPendingIntentFlag(0, true)
            )
            val mTechList =
                arrayOf(arrayOf(MifareUltralight::class.java.name))
            val nfcAdapter = NfcAdapter.getDefaultAdapter(this)
            // getDefaultAdapter returns null on devices without NFC, in which case dispatch is not
            // enabled.
            nfcAdapter?.enableForegroundDispatch(this, pendingIntent, nfcFilters, mTechList)
        } catch (e: Exception) {
            e.printStackTrace()
            Log.e(TAG, "enableNFC", LogData().add("ex_message", e.message))
        }
    }

    private fun disableNFC() {
        Log.v(TAG, "disableNFC")
        // Without an adapter there is no dispatch to disable.
        val nfcAdapter = NfcAdapter.getDefaultAdapter(this) ?: return
        try {
            nfcAdapter.disableForegroundDispatch(this)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun hideWebviewScreenshot() {
        // isAnimating blocks a second slide-out from starting while one is running.
        if (screenshot != null && !isAnimating) {
            val bitmap = getBitmapFromView(rlMainContent)
            if (bitmap != null) {
                isAnimating = true
                val animations: MutableList<ObjectAnimator> = ArrayList()
                val animTranslation =
                    ObjectAnimator.ofFloat(
                        screenshot,
                        "y",
                        (bitmap.height * -1).toFloat()
                    )
                val fadeAnim =
                    ObjectAnimator.ofFloat(shadowBackground, "alpha", 0f)
                animations.apply {
                    add(animTranslation)
                    add(fadeAnim)
                }
                AnimatorSet().apply {
                    playTogether(*animations.toTypedArray())
                    duration = 600
                    addListener(object : Animator.AnimatorListener {

                        override fun onAnimationStart(animation: Animator) {}

                        // Hides both overlays and clears the animating flag, so a later call can
                        // animate again.
                        override fun onAnimationEnd(animation: Animator) {
                            shadowBackground?.visibility = View.GONE
                            screenshot!!.visibility = View.GONE
                            isAnimating = false
                            for (i in 0 until rlMainContent.childCount) {
                                val v: View? = rlMainContent.getChildAt(i)
                                if (v is ImageView) {
                                    rlMainContent.removeView(v)
                                }
                            }
                        }

                        override fun onAnimationCancel(animation: Animator) {}
                        override fun onAnimationRepeat(animation: Animator) {}
                    })
                    start()
                }
            }
        }
    }

    private fun getBitmapFromView(view: View): Bitmap? {
        // The bitmap matches the view size at 4 bytes per pixel. A 1080x1920 view takes about 8.3
        // MB, and only its height is used by the caller.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        return bitmap
    }

    fun orientationListener(
        webviewType: ChaynsUIFactory.WebviewType,
        interval: Int,
        ongoing: Boolean,
        callback: Callback<OrientationListenerCall.OrientationInfo>?
    ) {
        liveOrientationInfo = ongoing
        // Sampling rate is clamped to at least 1, so 0 or -5 become 1.
        orientationListenerSamplingRate = if (interval < 1) 1 else interval
        // Only location webviews mark the sensor as used for location; every other webview type
        // clears the flag.
        isSensorForLocation = webviewType == ChaynsUIFactory.WebviewType.CHAYNSLOCATION_WEBVIEW
        orientationListenerCallback = callback
        registerGravitySensor(this)
    }

    private fun getScreenOrientation(): Int {
        val screenRotation = displayHelper.rotation
        val (width, height) = displayHelper.dimensions
        val orientation: Int
        // Decides whether the device's natural orientation is portrait: rotation 0/180 with height
        // > width, or 90/270 with width > height. Devices whose natural orientation is landscape
        // take the else branch, where each rotation maps a quarter turn differently. For example,
        // a device at ROTATION_0 showing 1920x1080 yields LANDSCAPE, not PORTRAIT.
        orientation =
            if ((screenRotation == Surface.ROTATION_0 || screenRotation == Surface.ROTATION_180) && height > width ||
                (screenRotation == Surface.ROTATION_90 || screenRotation == Surface.ROTATION_270) && width > height
            ) {
                if (screenRotation == Surface.ROTATION_0) {
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                } else if (screenRotation == Surface.ROTATION_90) {
                    ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                } else if (screenRotation == Surface.ROTATION_180) {
                    ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
                } else if (screenRotation == Surface.ROTATION_270) {
                    ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                } else {
                    Log.w(TAG, "Unknown screen orientation. Defaulting to portrait.")
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                }
            } else {
                if (screenRotation == Surface.ROTATION_0) {
                    ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                } else if (screenRotation == Surface.ROTATION_90) {
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                } else if (screenRotation == Surface.ROTATION_180) {
                    ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
                } else if (screenRotation == Surface.ROTATION_270) {
                    ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
                } else {
                    Log.w(TAG, "Unknown screen orientation. Defaulting to LANDSCAPE.")
                    ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                }
            }
        return orientation
    }

    private fun setUserProfileImage(isFirstTapp: Boolean = isFirstTabSelected()) {
        if (accountsMenu != null && accountsMenu!!.isIncognitoAccount) {
            runOnUiThread {

                Coil.imageLoader(profileImage.context).enqueue(ImageRequest.Builder(profileImage.context).data(R.drawable.incognito)
                    .target(profileImage).allowConversionToBitmap(true)
                    .fallback(R.drawable.unknown_user).build())
            }
        } else {
            val path = FileManager.getImagePath(
                SlitteApp.getAppContext(),
                FileManager.eImageTypes.chaynsUserImage,
                "userimage.jpg"
            )
            val localBitmap: Bitmap?
            // A cached user image is decoded down to the header image size, otherwise the bundled
            // placeholder is used. Only setImageBitmap is posted to the UI thread.
            if (FileManager.existsFile(path)) {
                val absPath: String = File(path).absolutePath
                localBitmap = decodeSampledBitmap(
                    absPath, resources.getDimension(R.dimen.user_image_height_header).toInt(),
                    resources.getDimension(R.dimen.user_image_height_header).toInt()
                )
            } else {
                localBitmap = BitmapFactory.decodeResource(resources, R.drawable.unknown_user)
            }
            runOnUiThread {
                profileImage.setImageBitmap(localBitmap)
            }
        }
        profileImageContainer?.setOnClickListener {
            if (accountsMenu == null) {
                // The accounts menu is created on the first tap and reused afterwards.
                accountsMenu = AccountsMenu(this@SlitteActivity, rlMainContent as ViewGroup)
            }
            if (accountsMenu?.isVisible == true) {
                accountsMenu?.hide()
                cvHeaderTextBackground.visibility = View.GONE
            } else {
                // The menu is shown only after the guarded accounts are fetched. The header text
                // background appears only when the header name is visible.
                accountsMenu?.fetchGuardedAccounts {
                    runOnUiThread {
                        accountsMenu?.show()
                        if (tvHeaderName?.visibility == View.VISIBLE)
                            cvHeaderTextBackground.visibility = View.VISIBLE
                    }
                }
            }
        }

        tvHeader?.setOnClickListener(View.OnClickListener {  })
    }

    fun setPageChangeListener(
        active: Boolean,
        types: ArrayList<Int>?,
        addTypes: ArrayList<Int>?,
        removeTypes: ArrayList<Int>?,
        callback: Callback<PageChangeListenerCall.PageChangeListenerResponse>?
    ) {
        this.pageChangeListenerCallback = callback
        pageListenerTypes = types
        // A stored response is delivered once, when the new types include PUSH_NOTIFICATION, and
        // is then cleared. With other types it stays stored for a later registration.
        if (pageChangeListenerResponse != null) {
            if (pageListenerTypes?.size ?: 0 > 0 &&
                pageListenerTypes?.contains(PageChangeListenerCall.ChangeType.PUSH_NOTIFICATION.value) == true
            ) {
                pageChangeListenerCallback?.callback(pageChangeListenerResponse!!)
                pageChangeListenerResponse = null
            }
        }
    }

    fun startInternalActivity(activity: ACTIVITIES?) {
        val c: Class<*>? = when (activity) {
            ACTIVITIES.Preferences -> SlittePreferenceActivity::class.java
            ACTIVITIES.Push -> NewPushPreferenceActivity::class.java
            else -> null
        }
        var time: Long = 0
        // An open scanner panel is closed first, and the activity starts 300 ms later so it
        // follows the closing panel.
        if (slidingUpPanelLayout.currentSlidingState != SlidingUpPanelLayout.SlidingState.COLLAPSED) {
            closeSlidingQRScanner()
            time = 300
        }
        Handler(Looper.getMainLooper()).postDelayed({
            startActivity(
                Intent(
                    this@SlitteActivity,
                    c
                )
            )
            overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left)
        }, time)
    }

    /**
     * Start [IntercomThreadActivity] with received bundle
     *
     */
    fun startIntercomActivity(bundle: Bundle?) {
        bundle?.let {
            // Both VIEW_ID and VIEW_URL must be non-empty; if either is missing, nothing is
            // opened.
            if (TextUtils.isEmpty(it.getString("VIEW_ID")) || TextUtils.isEmpty(
                    it.getString("VIEW_URL")
                )
            ) {
                return
            }

            // When setLastIntercomBundle returns true, no activity is started from here.
            if (setLastIntercomBundle(it)) {
                return
            }

            var delay: Long = 0
            val intercomActivity = IntercomThreadActivity.getInstance()
            if (intercomActivity == null) {
                val imm = getSystemService(INPUT_METHOD_SERVICE) as? InputMethodManager
                var webView: View? = null
                if (navigationManager.currentFragment is NewURLFragment) {
                    val fragment: NewURLFragment? =
                        navigationManager.currentFragment as? NewURLFragment
                    webView = fragment?.webView
                }
                // The keyboard is hidden, with a 200 ms delay before the start, only when a new
                // activity is opened, the current fragment has a webview and the keyboard is open.
                if (imm != null && webView != null && isKeyboardOpen) {
                    imm.hideSoftInputFromWindow(webView.windowToken, 0)
                    delay = 200
                }
                Handler(Looper.getMainLooper()).postDelayed({
                    val intent = Intent(this, IntercomThreadActivity::class.java)
                    intent.putExtra("INTERCOM_BUNDLE", bundle)
                    // REORDER_TO_FRONT brings an existing IntercomThreadActivity forward instead
                    // of creating another one.
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                    startActivity(intent)
                }, delay)

            } else {
                //IntercomThreadActivity is already open, and new message has to be sent to this activity
                try {
                    val instance = IntercomThreadActivity.getInstance()
                    // The running instance receives the bundle directly and again through the
                    // intent extra.
                    instance?.setBundle(it)
                    val intent = Intent(this, IntercomThreadActivity::class.java)
                    intent.putExtra("INTERCOM_BUNDLE", bundle)
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                    startActivity(intent)

                } catch (ex: Exception) {
                    ex.printStackTrace()
                    Log.e(TAG, ex, "startIntercomActivity exception")
                }
            }
            // Any open native dialog is dismissed after either path, so it does not stay over the
            // intercom screen.
            if (NativeDialog.isDialogOpen()) {
                NativeDialog.dismiss()
            }
        }
    }

    /** weak references of the open tapp fragments */
    private val fragList: MutableList<WeakReference<NewURLFragment>> = ArrayList()

    /** tapp ids to be preloaded */
    private var preLoadPageCheck: ArrayList<Int> = ArrayList()

    internal fun startSelectContentActivity(filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: WebChromeClient.FileChooserParams) {

        // cancel a still pending file chooser request
        if (mFilePathCallback != null) {
            // Passing null tells the WebView that the earlier request ended without files before
            // its callback is replaced.
            mFilePathCallback!!.onReceiveValue(null)
        }

        mFilePathCallback = filePathCallback

        val takePictureIntent: Intent?

        var camera: Intent? = null

        var checkGalleryAccess = false

        var checkCameraAccess = false

        var uri: Uri? = null

        val listAcceptedTypes = ArrayList<String>(listOf(*fileChooserParams.acceptTypes))

        // Records whether the accept list is empty, counted before blank entries are removed; it
        // is reused below for the camera decision.
        checkCameraAccess = listAcceptedTypes.size == 0

        val contentSelectionIntent = Intent(Intent.ACTION_GET_CONTENT)

        takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)

        // Kotlin's remove(element) drops only the first blank entry; further blanks stay in the
        // list.
        listAcceptedTypes.remove("")

        for (type in listAcceptedTypes) {
            if (type.contains("img/")) checkGalleryAccess = true
            if (type.contains("image/")) checkGalleryAccess = true
            if (type.contains("*/")) checkGalleryAccess = true

            if (checkGalleryAccess) break
        }

        // camera only for a non-empty accept list that allows images
        checkCameraAccess = !checkCameraAccess && checkGalleryAccess

        contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE)
        contentSelectionIntent.type = "*/*"

        if (listAcceptedTypes.size == 0) {
            contentSelectionIntent.putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("*/*"))
        } else {
            // Passes the unfiltered acceptTypes, so any blank entries still reach the picker here.
            contentSelectionIntent.putExtra(Intent.EXTRA_MIME_TYPES, fileChooserParams.acceptTypes)
        }

        contentSelectionIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)

        if (takePictureIntent.resolveActivity(packageManager) != null && checkCameraAccess) {

            try {
                // An empty ContentValues row gives a fresh MediaStore image URI for the camera to
                // write into; any failure leaves uri null and the chooser then offers no camera.
                uri = contentResolver.insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        ContentValues())
            } catch (ex: Exception) {
                ex.printStackTrace()
                Log.e(TAG, ex, "Unable to create Image File")
                uri = null
            }

            if (uri != null) {
                // Holds the content URI string, not a file system path.
                mCameraPhotoPath = uri.toString()
                // "output" is the value of MediaStore.EXTRA_OUTPUT, so the photo is written to the
                // inserted URI.
                takePictureIntent.putExtra("output", uri)
                camera = takePictureIntent
            }
        }

        // The camera is offered as an extra entry next to the GET_CONTENT picker; with no camera
        // this is an empty array.
        val contentSelectionIntents = if (camera != null)  arrayOf<Parcelable>(camera) else arrayOf()

        val chooserIntent = Intent(Intent.ACTION_CHOOSER)

        chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent)
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, contentSelectionIntents)

        // 16 is the request code of the file chooser result
        if (IntercomThreadActivity.getInstance() != null && IntercomThreadActivity.getInstance() !!.isShown) {
            IntercomThreadActivity.getInstance()?.startActivityForResult(chooserIntent, INPUT_FILE_REQUEST_CODE)
        } else {
            startActivityForResult(chooserIntent, INPUT_FILE_REQUEST_CODE)
        }
    }

    fun updateSmartClientBadges(badgesText: String) {
        davidBadges = badgesText
        val customView = davidMenuCustomView?.getMenuItemAt(0)
        // This is null when the smart client tapp is not a bottom tab, which is the same test
        // isSmartClientInBottomTab uses.
        val item = customBottomNavigationView?.getMenuItemByTabId(resources.getInteger(R.integer.david3_tappid))
        // The badge text is shown in exactly one place, either the David menu item or the bottom
        // tab, and the other one is cleared.
        if (isDavidMenuVisible) {
            runOnUiThread { customView?.setBadge(badgesText, null) }
            runOnUiThread { item?.setBadge("", null) }
        } else {
            runOnUiThread { item?.setBadge(badgesText, null) }
            runOnUiThread { customView?.setBadge("", null) }
        }
    }

    fun isSmartClientInBottomTab(): Boolean {
        return customBottomNavigationView?.getMenuItemByTabId(resources.getInteger(R.integer.david3_tappid)) != null
    }

    fun connectBadgesSocket() {
        Handler(Looper.getMainLooper()).post {
            // The null check keeps repeated calls from opening a second connection; the check runs
            // on the main thread.
            if (WebSocketManager.getInstance().mWebSocket == null) {
                WebSocketManager.getInstance().startWebSocketConnection()
            }
        }
    }

    fun restartBadgesSocket() {
        Handler(Looper.getMainLooper()).post { WebSocketManager.getInstance().restartWebsocketConnection() }
    }

    fun closeBadgesSocket() {
        Handler(Looper.getMainLooper()).post { WebSocketManager.getInstance().closeWebSocketConnection(null) }
    }

    fun removeAddJsonParams() {
        qrScannerJSONParam = null
    }

    fun openAppRating(): Boolean {
        // Without Play Services no intent is started.
        if (!SlitteApp.isGooglePlayServicesAvailable()) {
            return false
        }

        val packageName = this.packageName
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName))
        // This pins the intent to the Play Store app; if it is missing, startActivity throws and
        // the method returns false.
        intent.setPackage("com.android.vending")
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_MULTIPLE_TASK or Intent.FLAG_ACTIVITY_NEW_DOCUMENT)

        try {
            startActivity(intent)
            return true
        } catch (e: Exception) {
            Log.v(TAG, e)
            return false
        }
    }

    private fun getTappPreload() {
        val okHttpClient = OkHttpClient()
        okHttpClient.dispatcher.cancelAll()
        val responseCallback: okhttp3.Callback = object : okhttp3.Callback {
            override fun onFailure(call: Call, e: IOException) {
                Log.w(TAG, e, "getTappPreload onFailure Failure")
            }

            @Throws(IOException::class)
            override fun onResponse(call: Call, response: Response) {
                // Runs on an OkHttp background thread. Ids are appended and never cleared, so a
                // repeated call adds duplicates; for a body of [3,7], ids 3 and 7 are added. A
                // non-integer entry stops the loop but keeps the ids added before it.
                try {
                    if (response.isSuccessful && response.body != null) {
                        val result = response.body!!.string()

                        val jArr = JSONArray(result)
                        val length = jArr.length()

                        for (i in 0 until length) {
                            preLoadPageCheck.add(jArr.getInt(i))
                        }

                    }
                } catch (e: Exception) {
                    Log.e(TAG, e, "getTappPreload onResponse Failure")

                }
            }

        }

        // The path segment is the locationid integer resource.
        val request = Request.Builder().url(ServerURL.rest("https://api.example/v0.5/" + SlitteApp.getAppContext()!!.getResources().getInteger(com.Renrivo.android.slitte.R.integer.locationid) + "/TappPreload"))
                .header("User-Agent", SlitteApp.userAgent)
                .header("Accept", "application/json")
                .header("Content-Type", "application/json")
                .header("Connection", "Keep-Alive")
                .header("Keep-Alive", "timeout=10").build()

        val call = okHttpClient.newCall(request)
        call.enqueue(responseCallback)
    }

    fun setChaynsIconColor(color: Int) {
        runOnUiThread {
            if (headerLogo != null) {
                // SRC_ATOP tints only the logo's opaque pixels and keeps its transparency.
                headerLogo!!.colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(color, BlendModeCompat.SRC_ATOP)
            }
        }
    }

    /**
     * Each read queries the system and returns a new MemoryInfo.
     */
    private val availableMemory: ActivityManager.MemoryInfo get() {
        val activityManager =
                getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

        val memoryInfo = ActivityManager.MemoryInfo()

        activityManager.getMemoryInfo(memoryInfo)

        return memoryInfo
    }

    private fun killFragments() {
        // Fragments are freed only while the app is in the background.
        if (SlitteApp.isAppForeground) {
            return
        }

        try {
            for (mWeakRef in fragList) {
                // The fragment tag is parsed as a tapp id; the current tapp's fragment is kept. A
                // non-numeric tag throws, lands in the catch below, and fragList is then left
                // uncleared.
                if (mWeakRef.get()?.tag?.toInt() != TabManager.INSTANCE.currentTappId) {
                    mWeakRef.get()?.webView
                            ?.let { clearWebView(it) }

                    mWeakRef.get()?.tag?.toInt()?.let { navigationManager.removeFragment(it) }
                }
            }
            // All references are dropped, including the one to the kept fragment.
            fragList.clear()
            Log.i(TAG, "Killing all fragments except the last one and smart client", LogstashData().setPersonId(LoginManager.getInstance().currentPersonId ?: "null"))
        } catch (e: Exception) {
            Log.e(TAG, "Killing all fragments crashes: $e", LogstashData().setPersonId(LoginManager.getInstance().currentPersonId ?: "null"))
        }
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)

        // memory logging is limited to hockeyapp and debug builds
        if ("release".contains("hockeyapp") || "release".contains("debug")) {
            val logstashData = LogstashData()

            if (LoginManager.getInstance().currentPersonId != null) {
                logstashData.setPersonId(LoginManager.getInstance().personID!!)
            } else {
                logstashData.add("PersonId", null)
            }

            logstashData.add("memoryLevel", level)
            logstashData.add("availableMemory", availableMemory)
            logstashData.add("device", SlitteApp.getDeviceName())

            when (level) {
                TRIM_MEMORY_RUNNING_MODERATE -> {
                    logstashData.add("message", "TRIM_MEMORY_RUNNING_MODERATE - Beginning to run low on memory")
                    Log.i(TAG, "onTrimMemory", logstashData)
                }

                TRIM_MEMORY_RUNNING_LOW -> {
                    logstashData.add("message", "TRIM_MEMORY_RUNNING_LOW - Running very low on memory")
                    Log.i(TAG, "onTrimMemory", logstashData)

                }

                TRIM_MEMORY_RUNNING_CRITICAL -> {
                    logstashData.add("message", "TRIM_MEMORY_RUNNING_CRITICAL - Running extremely low on memory")
                    Log.i(TAG, "onTrimMemory", logstashData)
                    // Only TRIM_MEMORY_RUNNING_CRITICAL and TRIM_MEMORY_COMPLETE free fragments;
                    // the other levels only log.
                    killFragments()
                }
                TRIM_MEMORY_BACKGROUND -> {
                    logstashData.add("message", "TRIM_MEMORY_BACKGROUND - Process is beginning of the LRU list, running low on memory")
                    Log.i(TAG, "onTrimMemory", logstashData)

                }
                TRIM_MEMORY_MODERATE -> {
                    logstashData.add("message", "TRIM_MEMORY_MODERATE - Process is middle of the LRU list, running low on memory")
                    Log.i(TAG, "onTrimMemory", logstashData)
                }
                TRIM_MEMORY_COMPLETE -> {
                    logstashData.add("message", "TRIM_MEMORY_COMPLETE - First to be killed if the system does not recover memory, system is running low on memory")
                    Log.i(TAG, "onTrimMemory", logstashData)
                    killFragments()
                }

            }

        }
    }

    override fun onLowMemory() {
        super.onLowMemory()

        // memory logging is limited to hockeyapp and debug builds
        if ("release".contains("hockeyapp") || "release".contains("debug")) {
            val logstashData = LogstashData()

            if (LoginManager.getInstance().personID != null) {
                logstashData.setPersonId(LoginManager.getInstance().currentPersonId!!)
            } else {
                logstashData.add("PersonId", null)
            }

            Log.i(TAG, "onLowMemory", logstashData)

        }
    }

    fun switchAccount(personId: String, isIncognito: Boolean) {
        accountsMenu?.switchAccount(personId, isIncognito)
    }

    fun checkHotCard(card: HotCard) {
        alHotCards?.checkHotCard(this@SlitteActivity, card, true)
        val h = Handler(Looper.getMainLooper())
        // The height is reported 500 ms later on the main thread, not right after the check.
        h.postDelayed({ getHotCardsHeight() }, 500)
    }

    @get:JvmName("hotCardsHeightProperty")
    val hotCardsHeight: Unit get() = getHotCardsHeight()

    fun getHotCardsHeight() {
        for (fragment in navigationManager.allFragments) {
            var interf: IChaynsWebView? = null

            if (fragment is NewURLFragment) {
                fragment.webView?.chaynsWebView?.let { interf = it }

                fragment.checkFABPosition()
            } else if (fragment is ChaynsLocationFragment) {
                fragment.webView?.chaynsWebView?.let { interf = it }
            }

            interf?.let {
                // Only web views that registered a HOTCARD_HEIGHT callback get the height, and the
                // FAB margin is recalculated once for each of them.
                if (it.hasCallback(ChaynsWebViewCallback.HOTCARD_HEIGHT)) {
                    it.getCallback(ChaynsWebViewCallback.HOTCARD_HEIGHT)
                            .callback(HotCardUpdatesCall.ReturnHeight(calculateCardsLayoutHeight(true)))
                    recalculateFABMargin()
                }
            }
        }
    }

    fun calculateCardsLayoutHeight(forWeb: Boolean = false): Int {
        // Non-zero only when hot cards are visible, there is at least one card, none is expanded
        // and the site view is hidden.
        if (alHotCards?.visibility == View.VISIBLE && alHotCards?.numberOfCards?: 0 >= 1 && alHotCards?.isCardExpanded()?: false == false && !isChaynsSiteViewVisible) {
            // The top margin is taken as an absolute value, so a negative margin still adds
            // height.
            val al_height = resources.getDimensionPixelSize(R.dimen.hotcard_header_height) + resources.getDimensionPixelSize(R.dimen.hotcard_top_margin).absoluteValue
            // For the web the pixel height is converted to dp; e.g. 150 px header plus a 30 px
            // margin is 180 px, which at density 3 gives 60.
            return if (forWeb) (al_height / resources.displayMetrics.density).toInt() else al_height
        }
        return 0
    }

    val currentWebView: IChaynsWebView?
        /**
         * get chayns web view or chayns location web view instance
         *
         * @return chayns web view or chayns location web view or null
         */
        get() = when (val currentFragment = navigationManager.currentFragment) {
            is NewURLFragment -> {
                currentFragment.webView?.run {
                    chaynsWebView
                }
            }
            is ChaynsLocationFragment -> {
                currentFragment.webView?.run {
                    chaynsWebView
                }
            }
            else -> null
        }

    override fun showActionBar() {
    }

    fun hotCardsAction(action: HotCardActionsCall.ActionType) {
        when (action) {
            HotCardActionsCall.ActionType.HIDE_HOTCARDS -> {
                // Each call launches on the main dispatcher, so visibility changes run on the UI
                // thread whatever thread calls this.
                CoroutineScope(Dispatchers.Main).launch {
                    alHotCards?.changeVisibility(View.GONE)
                }
            }
            HotCardActionsCall.ActionType.SHOW_HOTCARDS -> {
                CoroutineScope(Dispatchers.Main).launch {
                    val showHotCards: Boolean? = currentWebView?.getShowHotCards()
                    // Hot cards are shown only outside the three excluded tapps, and only when the
                    // web view answers true; a missing web view yields null and hides nothing.
                    if (SlitteApp.getCurrentTappId() != smartClientTappId && SlitteApp.getCurrentTappId() != cardsTappId && SlitteApp.getCurrentTappId() != calendarTappId && showHotCards == true) {
                        alHotCards?.changeVisibility(View.VISIBLE)
                    }
                }
            }
            else -> {}
        }
    }

    fun checkHotCards() {
        // The flag is set before the check runs, even when alHotCards is null.
        SlitteApp.hotCardsChecked = true
        alHotCards?.checkHotCards(this)
    }

    override fun onTappScroll(_scrollY: Int, currentScrollPosition: Int) {
    }

    override fun getScrollY(): Float {
        return 0f
    }

    fun onCameraStateChanged(scannerState: String) {
        // The state is forwarded only when the page has registered the visibility callback.
        if (currentWebView != null && currentWebView?.hasCallback(ChaynsWebViewCallback.ON_TAPP_VISIBILITY_CHANGED) == true) {
            currentWebView?.tappVisibilityChanged(scannerState)
        }
    }

    private fun reloadTapp() {
        runOnUiThread {
            when (val fragment = navigationManager.currentFragment) {
                is NewURLFragment -> fragment.webView?.reload()
                is ChaynsLocationFragment -> fragment.webView?.reload()
            }
        }
    }

    fun showAccountsMenu() {}
    private fun resetPanelContainerBackground() {
        // The panel behind the content takes the site color while a site color mode is set and
        // the tapp background otherwise.
        val mode = chaynsSiteColorMode
        val color = if (mode != null) getTappBackground(mode, chaynsSiteViewColor) else ColorManager.getINSTANCE().tappBackground
        runOnUiThread { panelContainer.setBackgroundColor(color) }
    }

    fun resetFragmentMargin(mEvent: OnSelectTapEvent) {
        updateFragmentBottomMargin()
    }
    fun bleWifiScan(setupKey: String?, callback: Callback<Any>?) = bleManager.bleWifiScan(setupKey, callback)
    internal fun bleConnectWifi(setupKey: String?, ssid: String?, security: Int, key: String?, username: String?, password: String?, callback: Callback<BleWifiConnectCall.BleConnectWifiCallResponse>?) =
        bleManager.bleConnectWifi(setupKey, ssid, security, key, username, password) { response -> response?.let { callback?.callback(it) } }
    fun bleSetLanConfig(setupKey: String?, activeDhcp: Boolean, ipAddress: String?, defaultGateway: String?, dnsServer: String?, subnetMask: String?, callback: Callback<SetLanConfigOnBlePeripheralCall.SetLanConfigOnBlePeripheralResponse>?) =
        bleManager.bleSetLanConfig(setupKey, activeDhcp, ipAddress, defaultGateway, dnsServer, subnetMask) { response -> response?.let { callback?.callback(it) } }
    /**
     * Hides the site (location) view and shows the tapps again. The fragment is kept, so selecting
     * the first tapp shows it again.
     */
    fun closeChaynsSiteView() {
        runOnUiThread {
            onLocationAnimationOutStart()
            showHideChaynsSiteView(false)
            if (isSmartClientVisible) animateDavidMenu(true)
        }
    }

    /**
     * With apply the value becomes the stored state, remembered for the current tapp, which
     * restoreShowNoSitesView brings back. Without it only the view changes.
     */
    fun setShowNoSitesView(value: Boolean, apply: Boolean) {
        if (apply) {
            showNoSitesView = value
            mNotSitesViewTappId = TabManager.INSTANCE.currentTappId
        }
        showHideNoSiteView(value)
    }

    /**
     * Colors the status bar of [activity] (this one when null): with the site color while the site
     * view is shown and checkLocation is set, with the tapp background when closing or otherwise.
     */
    fun setToolbarBackgroundColor(close: Boolean, checkLocation: Boolean, activity: Activity?) {
        val target = activity ?: this
        val mode = chaynsSiteColorMode
        val color = if (!close && checkLocation && mode != null && isChaynsSiteViewVisible) {
            getTappBackground(mode, chaynsSiteViewColor)
        } else {
            ColorManager.getINSTANCE().tappBackground
        }
        target.runOnUiThread {
            target.window.statusBarColor = color
            SlitteApp.setSystemBarTexColorDependingOnColor(target, color)
        }
    }

    /**
     * Shows or hides the offline header; the header views follow a change.
     */
    fun showHideErrorHeader(show: Boolean) {
        val changed = show != oldShow
        oldShow = show
        runOnUiThread {
            if (errorContent == null) errorContent = findViewById(R.id.errorContent)
            if (errorContentText == null) errorContentText = findViewById(R.id.errorText)
            errorContentText?.text = TextStrings.Main.Header.errorOffline
            errorContent?.visibility = if (show) View.VISIBLE else View.GONE
            if (changed) showHideOfflineHeader()
        }
    }

    /**
     * Builds the bottom navigation from the navigation items. An unchanged list keeps the current
     * bar unless force is set.
     */
    fun setBottomNavigationItemsV2(force: Boolean = false) {
        runOnUiThread {
            val container = rlBottomNavigationViewContainer ?: findViewById<RelativeLayout?>(R.id.rlBottomNavigationViewContainer) ?: return@runOnUiThread
            rlBottomNavigationViewContainer = container
            val tabs = SlitteApp.getMyChaynsBottomNavigationTapps()
            val shownTabs = customBottomNavigationView?.menuItems?.mapNotNullTo(ArrayList()) { it?.tab }
            if (!force && shownTabs != null && checkArrayLists(shownTabs, tabs)) return@runOnUiThread
            customBottomNavigationView?.let { container.removeView(it) }
            customBottomNavigationView = CustomBottomNavigationView(this, tabs, false, true, false)
            container.addView(customBottomNavigationView, RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT))
            if (isChaynsSiteViewVisible) customBottomNavigationView?.setSelectionIndex(0)
            else customBottomNavigationView?.selectTapp(TabManager.INSTANCE.currentTappId)
            updateFragmentBottomMargin()
        }
    }

    open inner class ChaynsLocationWebChromeClient : WebChromeClient() {
        private var mCallback: CustomViewCallback? = null
        private var mTempCustomView: View? = null
        private var customViewContainer: FrameLayout? = null
        private var mVideoProgressView: View? = null
        private var mOriginalSystemUiVisibility = 0
        var isFullscreen = false

        override fun getDefaultVideoPoster(): Bitmap? {
            // A blank 1×1 ARGB_8888 bitmap is returned instead of null, so the WebView gets this
            // poster rather than falling back to its own.
            return Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
        }

        override fun getVideoLoadingProgressView(): View? {
            // The progress view is inflated on first use and reused for every later video.
            if (mVideoProgressView == null) {
                val inflater: LayoutInflater = this@SlitteActivity.inflater
                // With a null parent, the layout_ attributes on the layout's root element are not
                // applied.
                mVideoProgressView = inflater.inflate(R.layout.video_loading_progress, null)
                val text: TextView? = mVideoProgressView?.findViewById(R.id.tvLoading)
                text?.text = TextStrings.ChaynsWebView.VideoLoadingProgress.loading
            }
            return mVideoProgressView
        }

        /**
         * Only one custom view is tracked at a time; a second request is dismissed at once and the
         * first stays in place.
         */
        override fun onShowCustomView(view: View, callback: CustomViewCallback) {
            super.onShowCustomView(view, callback)
            // if a view already exists then immediately terminate the new one
            if (mTempCustomView != null) {
                callback.onCustomViewHidden()
                return
            }
            isFullscreen = true
            mTempCustomView = view
            callback.onCustomViewHidden()
        }

        override fun onHideCustomView() {
            super.onHideCustomView()
            // With no tracked view there is nothing to remove, so the flag is cleared at once,
            // without the delay used below.
            if (mTempCustomView == null) {
                isFullscreen = false
                return
            }
            // The view is removed and the saved system UI visibility restored only when a
            // container exists.
            if (customViewContainer != null) {
                customViewContainer?.removeView(mTempCustomView)
                mTempCustomView = null
                customViewContainer?.systemUiVisibility = mOriginalSystemUiVisibility
            }
            if (mCallback != null) {
                mCallback!!.onCustomViewHidden()
            }
            // mCallback is dropped even when it was null, so it can never be invoked twice for one
            // custom view.
            mCallback = null

            // Clearing the flag is deferred by 500 ms, so isFullscreen still reads true for that
            // time after the custom view is hidden.
            Handler(Looper.getMainLooper()).postDelayed(Runnable { isFullscreen = false }, 500)
        }
    }

    private fun reOpenIntercom() {}
    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {}
    private fun startCollectingBeacons(firstCollectDurationMs: Int?) {}

    /**
     * Selects the tapp the event describes: the tapp is looked up by id, position, name or text,
     * recorded in the history and the bottom navigation, and shown. The site view switches to it
     * through its page script; without a site view the tapp fragment is raised.
     */
    @Subscribe
    fun onSelectTabEvent(_event: OnSelectTapEvent) {
        // A selection made before the lifecycle is RESUMED (inside onResume it is still STARTED) is
        // replayed after onPostResume.
        if (!isResumed || !lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            outStandingTappSelectEvent = _event
            return
        }
        outStandingTappSelectEvent = null
        // names are looked up among the side menu's tapps and the navigation's tabs (the bottom
        // bar's, with their children); a position counts in the bottom bar's tabs
        val navigationTabs = PageManager.getInstance().navigationPageList.flatMap { listOf(it) + (it.childs ?: emptyList()) }
        val tab: Tab? = when (_event.type) {
            OnSelectTapEvent.TapEventType.TAPPID, OnSelectTapEvent.TapEventType.FIRSTTAPP ->
                TabManager.INSTANCE.getTapp(_event.tappID) ?: getBottomTabById(_event.tappID)
            OnSelectTapEvent.TapEventType.POSITION -> SlitteApp.getChaynsBottomTabs()?.getOrNull(_event.position)
            OnSelectTapEvent.TapEventType.NAME -> TabManager.INSTANCE.getTapp(_event.name)
                ?: navigationTabs.firstOrNull { it.name.equals(_event.name, true) }
            OnSelectTapEvent.TapEventType.TEXT -> TabManager.INSTANCE.getTappByShowName(_event.text)
                ?: navigationTabs.firstOrNull { it.text.equals(_event.text, true) }
            OnSelectTapEvent.TapEventType.UNKNOWN -> TabManager.INSTANCE.getTapp(_event.name)
                ?: TabManager.INSTANCE.getTappByShowName(_event.text) ?: getBottomTabById(_event.tappID)
                ?: navigationTabs.firstOrNull { it.name.equals(_event.name, true) || it.text.equals(_event.text, true) }
            null -> null
        }
        if (tab == null) {
            Log.w(TAG, "onSelectTabEvent: no tapp found", LogData().add("type", _event.type).add("tappId", _event.tappID))
            if (_event.type == OnSelectTapEvent.TapEventType.TAPPID && isChaynsSiteViewCreated) selectTappJavascript(_event.tappID, _event.params)
            return
        }
        if (_event.isMenuForceClose && drawerLayout.isDrawerOpen(Gravity.END)) {
            drawerLayout.closeDrawers()
        }
        hideMoreTabsView()
        // The smart client is selected through selectSmartClient, whose openDavid3Location posts
        // the selection that makes its page.
        if (tab.tappID == smartClientTappId && _event !== smartClientPageEvent) {
            selectSmartClient(!_event.isSelectFromHistory, tab)
            return
        }
        if (navigationManager.startExclusiveView(this, tab)) return
        val params = _event.params
        addToHistory(OnSelectTapEvent(tab.tappID, params, OnSelectTapEvent.TapEventType.TAPPID, false, false, _event.isSelectFromHistory))
        TabManager.INSTANCE.selectTapp(tab)
        selectTapp(tab, params)
        customBottomNavigationView?.selectTapp(tab.tappID)
        tab.text?.let { setHeaderText(it, tab.tappID) }
        restoreShowNoSitesView(tab.tappID)
        resetFragmentMargin(_event)
        if (isChaynsSiteViewCreated && tab.tappID != smartClientTappId) {
            if (!isChaynsSiteViewVisible) showHideChaynsSiteView(true)
            if (isSmartClientVisible) animateDavidMenu(false)
            selectTappJavascript(tab.tappID, params)
        } else {
            if (params != null) SlitteApp.addTappURLParam(tab.tappID, params)
            navigationManager.setFragmentNew(tab.tappID, true)
            navigationManager.selectTapp(tab, params, false)
        }
    }

    /**
     * select the smart client tab
     */
    fun selectSmartClient(tab: Tab?) {
        // Delegates with false as the first argument.
        selectSmartClient(false, tab)
    }

    @Subscribe
    fun onUserImageChanged(event: OnUserImageChanged) {
        setUserProfileImage()
    }

    private fun handleBeaconNotification(intent: Intent) {
    }

    /**
     * method to reload app when switching to another chayns account
     */
    fun reloadOnSwitchedAccount(renewedToken: Boolean = false) {
        // A shown site view is reloaded when it closes (onLocationAnimationOutStart).
        isAccountSwitched = true
        // The requests of the new account are sent again; with a renewed token the views that
        // waited for it reload as well.
        reloadChaynsSVCRequests(true)
        if (renewedToken) checkRenewTokenReload()
        setUserProfileImage()
        runOnUiThread {
            loadTabs(false)
            setBottomNavigationItemsV2(true)
            if (!isChaynsSiteViewVisible) {
                reloadTapp()
                isAccountSwitched = false
            }
        }
    }

    // <editor-fold desc="WebView Client">
    /**
     *
     *
     * Manage the behavior when an error occurs with the rendering of the page.
     *
     */
    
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
                            intent.addCategory(Intent.CATEGORY_BROWSABLE)
                            intent.component = null
                            intent.selector = null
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
                            onSelectTabEvent(OnSelectTapEvent(internalName, query, _type = OnSelectTapEvent.TapEventType.NAME))
                        } else if (uri.getQueryParameter("ShowName") != null) {
                            val showName = uri.getQueryParameter("ShowName")
                            onSelectTabEvent(OnSelectTapEvent(showName, query, _type = OnSelectTapEvent.TapEventType.TEXT))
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
                            onSelectTabEvent(OnSelectTapEvent(positionStr?.toIntOrNull() ?: -1, query, OnSelectTapEvent.TapEventType.POSITION, false))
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
                val iterator: MutableIterator<MutableMap.MutableEntry<String, String>> = LoginManager.serversMap.entries.toMutableList().iterator()
                while (iterator.hasNext()) {
                    val (_, value) = iterator.next()
                    val serverUrl = URL(value)
                    if (cName.equals(serverUrl.authority, ignoreCase = true) || cName.equals(serverUrl.host, ignoreCase = true)) {
                        handler.cancel()
                        return
                    }
                    iterator.remove()
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            handler.cancel()
        }

        //region public functions
        /**
         *
         * Show the error page of the location fragment.
         *
         * @param view The WebView that is initiating the callback.
         * @param request The request to load the resource.
         * @param error The error object containing the ErrorCode Code and Description.
         */
        override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
            if (!request.isForMainFrame) {
                // hide failed tapp iframes, OPTIONS requests are ignored
                if (request.method != "OPTIONS") {
                    val urlString = request.url.toString()
                    // Case-insensitive, and matched anywhere in the URL, including the query.
                    if(urlString.contains("tappId", true)) {
                        // JSONObject.quote escapes the URL into a JavaScript string literal, so
                        // quotes or backslashes in it cannot break the script.
                        view.evaluateJavascript("window.hideIFrame(${JSONObject.quote(request.url.toString())})", null)
                    }
                }
                // Subresource failures never set the flag or show the error page.
                return
            }

            // with an external url, an error of the url loaded in the view is reported without further checks
            if (externalUrl == null || view.url != request.url.toString()) {
                // otherwise the error page is only shown for GET requests of .html files
                if( request.method != "GET" || request.url.lastPathSegment == null) return
                // A last segment without a dot, such as a directory path, never shows the error
                // page.
                if( request.url.lastPathSegment != null && !request.url.lastPathSegment!!.contains(".")) return
                if(request.url.lastPathSegment!!.contains(".")) {
                    // Takes everything from the first dot, so "app.min.html" yields ".min.html"
                    // and is skipped; only names whose extension is exactly ".html" count.
                    val fileExtension = request.url.lastPathSegment!!.substring(request.url.lastPathSegment!!.indexOf(".",0))
                    if(fileExtension != ".html") return
                }
            }

            // remark the error
            val data = LogData()
            data.add("request_uri", request.url.toString())
            data.add("error", error.description.toString())
            Log.d(TAG, "onReceivedError", data)

            didLocationWebViewError = true
            // The flag is set even when no location fragment exists and nothing is shown.
            navigationManager.chaynsLocationFragment?.showErrorPage()
        }

        //endregion
    }
    

    // </editor-fold>

}
