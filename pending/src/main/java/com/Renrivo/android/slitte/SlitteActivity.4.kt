package com.Renrivo.android.slitte

import android.content.IntentFilter
import android.database.ContentObserver
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.hardware.SensorEventListener
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.webkit.WebView
import android.widget.RelativeLayout
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.graphics.Insets
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.Renrivo.android.chayns.calls.action.general.TobitLoginCall
import com.Renrivo.android.chayns.calls.data.TobitLoginResponse
import com.Renrivo.android.colors.ColorManager
import com.Renrivo.android.extensions.startServiceIntent
import com.Renrivo.android.helpers.initGravitySensor
import com.Renrivo.android.helpers.loadWaitCursor
import com.Renrivo.android.helpers.registerRotationSensor
import com.Renrivo.android.helpers.StaticMethods
import com.Renrivo.android.helpers.webdialog.WebDialogUtil
import com.Renrivo.android.slitte.adapters.FitsSystemWindowLayout
import com.Renrivo.android.slitte.broadcast.NetworkStateChangedBroadcastReceiver
import com.Renrivo.android.slitte.components.MoreBottomTabs
import com.Renrivo.android.slitte.data.model.TabGroup
import com.Renrivo.android.slitte.events.OnSelectTapEvent
import com.Renrivo.android.slitte.fragments.ChaynsLocationFragment
import com.Renrivo.android.slitte.fragments.NewURLFragment
import com.Renrivo.android.slitte.fragments.base.OnTappScrollInterface
import com.Renrivo.android.slitte.keyboard.KeyboardHeightObserver
import com.Renrivo.android.slitte.manager.LoginManager
import com.Renrivo.android.slitte.manager.SettingsManager
import com.Renrivo.android.slitte.manager.ShareExtensionManager
import com.Renrivo.android.slitte.manager.SubTappManager
import com.Renrivo.android.slitte.manager.TabManager
import com.Renrivo.android.slitte.navigation.BaseNavigationManager
import com.Renrivo.android.slitte.navigation.NormalNavigationManager
import com.Renrivo.android.slitte.qrscanner.LocationAutoLoginHelper
import com.Renrivo.android.slitte.qrscanner.TransparencyBarcodeScannerDialog
import com.Renrivo.android.slitte.scanner.views.CameraPreview
import com.Renrivo.android.slitte.service.SlitteDataService
import com.Renrivo.android.slitte.util.FirebaseUtil
import com.Renrivo.android.slitte.util.TextStrings
import com.Renrivo.android.slitte.utils.Preferences
import com.Renrivo.android.slitte.utils.events.EventBus
import com.Renrivo.android.slitte.web.ChaynsLocationWebView
import com.Renrivo.android.slitte.web.ChaynsWebView
import com.Renrivo.android.slitte.web.ChaynsWebViewCallback
import com.Renrivo.android.slitte.web.IChaynsWebView
import com.Renrivo.android.utils.thread.TaskExecutor
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.renrivo.javaLogger.Log
import com.renrivo.loggerInterface.LogData

/**
 * Main activity: hosts the tab fragments through navigationManager and receives page-change,
 * scroll, activity-result, ad-container, sensor and keyboard-height callbacks.
 */
class SlitteActivity :
    BaseFragmentActivity(),
    BaseNavigationManager.OnPageChanged,
    OnTappScrollInterface,
    BaseFragmentActivity.IActivityResult,
    IChaynsWebView.AdContainerListener,
    SensorEventListener,
    KeyboardHeightObserver {

    private var alAllTabs: ArrayList<TabGroup>? = null
    private var lastTapps: ArrayList<Int>? = null
    private var moreBottomTabs: MoreBottomTabs? = null

    private var networkChangeBroadCast: NetworkStateChangedBroadcastReceiver? = null

    // states
    private var activityPaused: Boolean = false
    private var createChaynsSiteOnNextResumeBundle: Bundle? = null
    private var isFirstOnResume: Boolean = true
    private var isLandscape: Boolean = false
    private var isResumed: Boolean = false
    private val onBackPressedCallback: OnBackPressedCallback
    private var processIntentAsync: Boolean = false

    // misc
    lateinit var cameraPreview: CameraPreview
    private var rlBottomNavigationViewContainer: RelativeLayout? = null
    private var rotationObserver: ContentObserver? = null
    private var timeOnCreate: Long = 0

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

        activityResultInterface = this

        setCookies()

        initGravitySensor(this)

        rotationObserver =  registerRotationSensor(this)

        Preferences.setPreference(SlitteApp.getAppContext(), "PREFERENCES_FIRST_START_TOKEN_REFRESH", true)

        alAllTabs = TabManager.INSTANCE.tabGroups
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
                    PermissionConfirmCallback(this),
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
            if (SlitteApp.isDebug) {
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

    companion object {
        var UIHandler: Handler? = null
        /**
         * Static reference to the newest created instance, used to finish a previous one when a
         * duplicate is created.
         */
        private var instance: SlitteActivity? = null
        private var loadingHandler: Handler? = null
        private var offlineHandler: Handler? = null
        private var shouldFinishOnNextDuplicateCreate = false
        val TAG = SlitteActivity::class.java.simpleName
        private var isFirstStart: Boolean = false
    }
}
