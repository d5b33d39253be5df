package com.Renrivo.android.slitte

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.os.Handler
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import androidx.fragment.app.Fragment
import com.Renrivo.android.chayns.calls.action.general.OrientationListenerCall
import com.Renrivo.android.chayns.calls.action.general.OrientationListenerCall.Orientation
import com.Renrivo.android.chayns.calls.data.Callback
import com.Renrivo.android.chayns.calls.data.Gyroscope
import com.Renrivo.android.extensions.dpToPx
import com.Renrivo.android.helpers.NativeDialog
import com.Renrivo.android.helpers.StaticMethods
import com.Renrivo.android.helpers.unregisterGravitySensor
import com.Renrivo.android.slitte.events.OnNFCEvent
import com.Renrivo.android.slitte.fragments.NewURLFragment
import com.Renrivo.android.slitte.fragments.base.OnTappScrollInterface
import com.Renrivo.android.slitte.keyboard.KeyboardHeightObserver
import com.Renrivo.android.slitte.navigation.BaseNavigationManager
import com.Renrivo.android.slitte.qrscanner.TransparencyBarcodeScannerDialog
import com.Renrivo.android.slitte.scanner.views.CameraPreview
import com.Renrivo.android.slitte.scanner.views.SlidingUpPanelLayout
import com.Renrivo.android.slitte.utils.events.EventBus
import com.Renrivo.android.slitte.web.ChaynsWebViewCallback
import com.Renrivo.android.slitte.web.IChaynsWebView
import com.renrivo.javaLogger.Log
import com.renrivo.loggerInterface.LogData
import java.lang.ref.WeakReference
import kotlin.math.abs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

class SlitteActivity : BaseFragmentActivity(), BaseNavigationManager.OnPageChanged, OnTappScrollInterface, BaseFragmentActivity.IActivityResult,
    IChaynsWebView.AdContainerListener, SensorEventListener, KeyboardHeightObserver {

    companion object {
        private val TAG = SlitteActivity::class.java.simpleName
    }

    private var isLandscape = false
    lateinit var slidingUpPanelLayout: SlidingUpPanelLayout
    lateinit var cameraPreview: CameraPreview
    private var liveOrientationInfo = false
    private var orientationListenerCallback: Callback<OrientationListenerCall.OrientationInfo>? = null
    private var orientationListenerSamplingRate: Int = 0
    private var orientation: Orientation = Orientation.PORTRAIT
    private var screenOrientation: Orientation = Orientation.PORTRAIT
    private var currentTimestamp: Long = 0

    private var isScreenSmall = false

    private var preLoadPagesStatus = HashMap<Int, Boolean>()

    private var isNewConfig = false

    private val fragList: MutableList<WeakReference<NewURLFragment>> = arrayListOf()

    private var lastTappParams: String? = null

    private var isAnimating = false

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

    override fun getFileUploadServer(): String? {
        val isShowLocation = navigationManager.isShowLocation()
        val locationFragment = navigationManager.getChaynsLocationFragment()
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

    override fun getSnackbarContainer(): View {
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
}
