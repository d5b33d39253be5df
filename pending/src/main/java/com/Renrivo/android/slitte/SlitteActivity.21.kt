package com.Renrivo.android.slitte

import android.hardware.SensorEventListener
import android.media.projection.MediaProjectionManager
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.RelativeLayout
import com.Renrivo.android.chayns.calls.action.general.QRScanCall
import com.Renrivo.android.chayns.calls.data.Callback
import com.Renrivo.android.helpers.NetworkUtils
import com.Renrivo.android.slitte.events.OnNFCEvent
import com.Renrivo.android.slitte.fragments.ChaynsLocationFragment
import com.Renrivo.android.slitte.fragments.NewURLFragment
import com.Renrivo.android.slitte.fragments.base.OnTappScrollInterface
import com.Renrivo.android.slitte.keyboard.KeyboardHeightObserver
import com.Renrivo.android.slitte.navigation.BaseNavigationManager
import com.Renrivo.android.slitte.scanner.views.CameraPreview
import com.Renrivo.android.slitte.scanner.views.SlidingUpPanelLayout
import com.Renrivo.android.slitte.web.ChaynsWebViewCallback
import com.Renrivo.android.slitte.web.IChaynsWebView
import com.Renrivo.android.slitte.web.call.ChaynsScreenRecordingFactory
import com.squareup.otto.Subscribe
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SlitteActivity : BaseFragmentActivity(), BaseNavigationManager.OnPageChanged,
    OnTappScrollInterface, BaseFragmentActivity.IActivityResult, IChaynsWebView.AdContainerListener, SensorEventListener,
    KeyboardHeightObserver {

    private var keyboardHeightInDp: Int = 0

    private var isKeyboardOpen: Boolean = false
    private var lastKeyBoardHeight: Int? = null
    private var lastKeyBoardOrientation: Int? = null
    private var isKeyboardReOpen: Boolean = false
    private var marginAdded: Boolean = false

    private var qrScannerJSONParam: Any? = null

    private var rlBottomNavigationViewContainer: RelativeLayout? = null
    private var scanBleCallback: Callback<Int>? = null
    private var bleServerCallback: Callback<Any>? = null

    lateinit var slidingUpPanelLayout: SlidingUpPanelLayout
    private var isScreenSmall: Boolean = false
    private var oldActivityHeight: Int = 0
    private var keyboardHeight: Int = 0
    private var permissions: ArrayList<String>? = null
    private lateinit var cameraPreview: CameraPreview
    var openScannerWithShortcut = false
    private var requestScreenRecordingStartCallback: ChaynsScreenRecordingFactory.ScreenRecordRequestStartCallback? =
        null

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
            openSlidingQRScannerCoroutine(delay, this@SlitteActivity, codeType, codeFormats)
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

    protected fun handleScreenSizeChanged(useRootView: Boolean, currentScreenHeight: Int) {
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
        startActivityForResult(permissionIntent, 1002)
    }

    fun bleServer(enabled: Boolean, callback: Callback<Any>?) {
        // A null callback keeps the previously stored one.
        if (callback != null) bleServerCallback = callback
    }

    fun startBleServer(enabled: Boolean, setupKey: String?, callback: Callback<Int>?) {
        // A null callback keeps the previously stored one.
        if (callback != null) scanBleCallback = callback
    }

    @Subscribe
    fun onNFCEvent(_event: OnNFCEvent) {
        if (_event.isActivate) {
            enableNFC()
        } else {
            disableNFC()
        }
    }

}
