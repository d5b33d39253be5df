package com.Renrivo.android.slitte

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.database.ContentObserver
import android.hardware.SensorEventListener
import android.net.Uri
import android.speech.RecognizerIntent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.webkit.GeolocationPermissions
import android.webkit.ValueCallback
import androidx.core.app.ActivityCompat
import com.Renrivo.android.chayns.calls.data.Callback
import com.Renrivo.android.helpers.ShortcutBuilder
import com.Renrivo.android.helpers.unregisterRotationObserver
import com.Renrivo.android.slitte.broadcast.NetworkStateChangedBroadcastReceiver
import com.Renrivo.android.slitte.components.AccountsMenu
import com.Renrivo.android.slitte.events.OnSelectTapEvent
import com.Renrivo.android.slitte.fragments.NewURLFragment
import com.Renrivo.android.slitte.fragments.base.OnTappScrollInterface
import com.Renrivo.android.slitte.keyboard.KeyboardHeightObserver
import com.Renrivo.android.slitte.manager.LoginManager
import com.Renrivo.android.slitte.manager.SettingsManager
import com.Renrivo.android.slitte.navigation.BaseNavigationManager
import com.Renrivo.android.slitte.qrscanner.TransparencyBarcodeScannerDialog
import com.Renrivo.android.slitte.scanner.views.CameraPreview
import com.Renrivo.android.slitte.scanner.views.SlidingUpPanelLayout
import com.Renrivo.android.slitte.service.AudioStreamService
import com.Renrivo.android.slitte.service.SingletonServiceManager
import com.Renrivo.android.slitte.utils.events.EventBus
import com.Renrivo.android.slitte.web.ChaynsCodesWebView
import com.Renrivo.android.slitte.web.ChaynsWebViewCallback
import com.Renrivo.android.slitte.web.IChaynsWebView
import com.Renrivo.android.slitte.web.WebDialogWrapper
import com.Renrivo.android.slitte.web.call.ChaynsScreenRecordingFactory
import com.Renrivo.android.slitte.web.call.ChaynsUIActionFactory
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.tasks.Task
import com.google.android.gms.wallet.AutoResolveHelper
import com.google.android.gms.wallet.PaymentData
import com.renrivo.javaLogger.Log
import com.renrivo.loggerInterface.LogData
import java.lang.ref.WeakReference
import java.util.ArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SlitteActivity : BaseFragmentActivity(), BaseNavigationManager.OnPageChanged, OnTappScrollInterface, BaseFragmentActivity.IActivityResult, IChaynsWebView.AdContainerListener, SensorEventListener, KeyboardHeightObserver {
    private var accountsMenu: AccountsMenu? = null
    private var activityPaused = false
    private var bleServerCallback: Callback<Any>? = null
    lateinit var cameraPreview: CameraPreview
    private var chaynsCodesWebView: ChaynsCodesWebView? = null
    private var geoLocationCallback: GeolocationPermissions.Callback? = null
    private var geoLocationString: String? = null
    private var isResumed = false
    private var networkChangeBroadCast: NetworkStateChangedBroadcastReceiver? = null
    private var outStandingTappSelectEvent: OnSelectTapEvent? = null
    private var qrScannerJSONParam: Any? = null
    private var requestScreenRecordingStartCallback: ChaynsScreenRecordingFactory.ScreenRecordRequestStartCallback? = null
    private var rotationObserver: ContentObserver? = null
    private var showNoSitesView = false
    @JvmField
    var slidingUpPanelLayout: SlidingUpPanelLayout? = null
    private var tappsChanged = false
    private var uploadImageUri: Uri? = null
    private var uploadMessage: ValueCallback<Uri>? = null
    private var wasMultiWindow = false
    private val fragList: MutableList<WeakReference<NewURLFragment>> = ArrayList()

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
}
