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
import okhttp3.OkHttpClient

/**
 * Main activity. It is also the listener for page changes, tapp scrolling, activity results, ad
 * containers, sensor events and keyboard height, so all of those callbacks arrive on this one
 * instance.
 */
class SlitteActivity : BaseFragmentActivity(), BaseNavigationManager.OnPageChanged,
        OnTappScrollInterface, BaseFragmentActivity.IActivityResult, IChaynsWebView.AdContainerListener,
        SensorEventListener, KeyboardHeightObserver {

    /**
     * Companion properties belong to the class, not to an activity instance. They keep their
     * values when the activity is recreated and last as long as the process that loaded the class.
     */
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
        private var instance: SlitteActivity? = null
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
    }

    var slidingUpPanelLayout: SlidingUpPanelLayout? = null
    private var showNoSitesView = false
    var cameraPreview: CameraPreview? = null

    var davidMenuCustomView: CustomBottomNavigationView? = null
    private var davidMenuParams: RelativeLayout.LayoutParams? = null
    var isDavidMenuVisible = false
    var davidMenuCurrentIndex = 0
    private var davidMenuLayout: LinearLayout? = null
    private var davidBadges: String = ""

    private var currentTimestamp: Long = 0
    private var scanBleCallback: Callback<Int>? = null
    private var scanWifiCallback: Callback<Any>? = null
    private var connectWifiBleCallback: Callback<Any>? = null

    private var currentQrCode: String? = null

    private var bleConnectionStatus = 0
    private var bleServerCallback: Callback<Any>? = null
    private var mBounded = false
    private var bleServiceBounded = false
    private var bottomTabs: ArrayList<Tab>? = null
    private var currentBottomTabs: ArrayList<Tab>? = null
    private var moreBottomTabs: MoreBottomTabs? = null
    private var lastTapps: ArrayList<Int>? = null
    private var currentItem: MenuItem? = null
    var openScannerWithShortcut = false
    private var customBottomNavigationView: CustomBottomNavigationView? = null

    private var screenBlinkManager: ScreenBlinkManager? = null
    private var requestScreenRecordingStartCallback: ChaynsScreenRecordingFactory.ScreenRecordRequestStartCallback? = null

    private var externalUrl: String? = null

    private var preventShowError = false

    private var showNetworkError = false
    private var isLandscape = false
    private var marginAdded = false
    var mainLayoutAnimationDone = false
    var isFirstImageShown = false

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

    private var showLocationOutAnimation = false
    private var qrScannerTapps: ArrayList<Int>? = null

    // location callback
    private var geoLocationString: String? = null
    private var geoLocationCallback: GeolocationPermissions.Callback? = null

    private var isScreenSmall = false

    private var ivChaynsLogoBackground: View? = null
    private var footer: View? = null
    // page listener
    private var pageListenerTypes: ArrayList<Int>? = null
    private var pageChangeListenerResponse: PageChangeListenerCall.PageChangeListenerResponse? = null
    private var pageChangeListenerCallback: Callback<PageChangeListenerCall.PageChangeListenerResponse>? = null
    private var lastVisitedUrl: String? = null
    /**
     * Null means no tab id has been set, which is distinct from tab id 0.
     */
    private var intentTabId: Int? = null
    private var startedWithIntent = false

    private var chaynsCodesWebView: ChaynsCodesWebView? = null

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
    private var activityPaused = false

    private var checkTutorial = false

    private var previousTabId = 0

    private var isNewConfig = false

    // Broadcast
    private var networkChangeBroadCast: NetworkStateChangedBroadcastReceiver? = null

    private var isKeyboardReOpen = false

    private var wasSmartClientTokenExpired = false
    private var wasLocationTokenExpired = false
    private var wasChaynsSVCTokenExpired = false
    private var wasIntercomTokenExpired = false

    private var createChaynsSiteOnNextResumeBundle: Bundle? = null
    private var chaynsSiteViewCreated = false
    private var chaynsSiteViewColor: String? = null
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

    private var isAccountSwitched = false

    private var permissionLocationDialogShowing = false
    private var pushTabId = 0
    private var pushUrl: String? = null
    private var pushUrlParam: String? = null
    private var noPushNotification = false

    private var wasMultiWindow = false

    private var chaynsLogoApng : APNGDrawable? = null
    private var chaynsAPNGAnimationStarted = false
    private var animationStarted = false
    private var accountsMenu : AccountsMenu? = null
    /**
     * This val has no initializer, so it must be assigned exactly once during construction, or
     * Kotlin rejects the class. The same holds for every val below that has no initializer. The
     * Lazy creates its value on the first `.value` access and returns that same object afterwards.
     * Because the type is Any, each use needs a cast.
     */
    private val qrCodeManagerDelegate: Lazy<Any>

    private var keyboardHeight = 0
    private val qrImageAnalysisListener : ActivityResultLauncher<Intent>

    private var bottomMarginValueAnimator : ValueAnimator? = null

    // OkHttpClient to download the chayns site design
    private val mOkChaynsSiteDesignClient: OkHttpClient = OkHttpClient()
    private val mDesignRequestCallback: okhttp3.Callback
    private var locationColorMode: ColorManager.MODE? = null

    private val userManager: UserManager
    private var mNotSitesViewTappId: Int = 0

    private val rightLabelPadding: Int
    private val leftLabelPadding: Int

    private val onBackPressedCallback: OnBackPressedCallback

    // Pre loading pages
    private var preLoadPagesStatus: HashMap<Int, Boolean>? = null
    /**
     * The list holds the fragments weakly, so they can be collected while still listed. Every
     * get() may return null and must be checked.
     */
    private val fragList: List<WeakReference<NewURLFragment>>

    private var lastTappParams: String? = null

    private var preLoadPageCheck: ArrayList<Int>? = null
    private var chaynsSiteBundle: Bundle? = null

    private var renewTokenRunnable: Runnable? = null

    /**
     * Same Lazy<Any> pattern as above: each view is looked up on first use only, then cached.
     */
    private val inflaterDelegate: Lazy<Any>
    private val vSnackbarContainerDelegate: Lazy<Any>
    private val drawerBackgroundDelegate: Lazy<Any>
    private val rlBottomNavigationViewDelegate: Lazy<Any>
    private val rlFragmentContainerDelegate: Lazy<Any>
    private val rlMainContentDelegate: Lazy<Any>
    private val rlChaynsContentDelegate: Lazy<Any>
    private val rlMenuContentDelegate: Lazy<Any>
    private val rlTempBackgroundDelegate: Lazy<Any>
    private val panelContainerDelegate: Lazy<Any>
    private val cvHeaderTextBackgroundDelegate: Lazy<Any>
    private val alHotCardsDelegate: Lazy<Any>
    private val tabsListViewDelegate: Lazy<Any>
    private val ivChaynsLogoDelegate: Lazy<Any>
    private val profileImageDelegate: Lazy<Any>
    private val bottomNavigationViewDelegate: Lazy<Any>
    private val pbChaynsWebviewDelegate: Lazy<Any>
    private val drawerLayoutDelegate: Lazy<Any>

    private var isFirstOnResume = true
    private var isFirstLogoShown = false

    private var isNetworkConnected: Boolean = false
    private val keyboardHeightProviderDelegate: Lazy<Any>
    private val offlineInterval: Long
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

    private val runnable: Runnable
    private var oldShow = false

    // header and error views
    private var additionParam: String? = null
    private var anim: Animation? = null
    private var animLeftMargin = 0
    private var animTopMargin = 0
    private var currentSiteId: String? = null
    private var errorBorder: View? = null
    private var errorContent: RelativeLayout? = null
    private var errorContentText: TextView? = null
    private var forceSelectLocation = false
    private var headerAnimation: ValueAnimator? = null
    var headerBorderAnimation: ValueAnimator? = null
    private var headerErrorIconColor = 0
    private var headerLogo: ImageView? = null
    private var isAnimating = false
    private var ivError: IconView? = null
    private var login = false
    private var nListViewAdapter: NLevelAdapter? = null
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

}
