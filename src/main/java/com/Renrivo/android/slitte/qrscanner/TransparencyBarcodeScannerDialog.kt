/*
 * Runs a single shared barcode scanner that shows a CameraX preview behind a transparent chayns
 * WebView and passes each decoded code to a web callback. startCameraPreview holds syncStartStop
 * while it calls init, which binds the activity and preview container, and then startCamera.
 * startCamera checks camera permission before initCamera, which marks the camera as started and
 * makes the WebView transparent. startCameraSource then binds Preview and ImageAnalysis once the
 * camera provider is ready. Frames go through QrCodeAnalyzer into barcodeScannerCallback and
 * handleDetections, which drops repeats. stopCameraPreview undoes all of this; the stashed flag
 * lets a start request made while running be replayed later through restartStashedPreview.
 */
package com.Renrivo.android.slitte.qrscanner

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.pm.PackageManager
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.FrameLayout.LayoutParams
import androidx.camera.core.Camera
import androidx.camera.core.CameraControl
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import androidx.core.os.HandlerCompat
import com.Renrivo.android.chayns.calls.action.general.QRScanCall
import com.Renrivo.android.chayns.calls.action.general.RequestGeoLocationCall.GeoLocation
import com.Renrivo.android.chayns.calls.action.general.TransparencyBarcodeScanCall.TransparencyBarcodeScanResponse
import com.Renrivo.android.chayns.calls.data.Callback
import com.Renrivo.android.colors.ColorManager
import com.Renrivo.android.colors.ColorManager.MODE
import com.Renrivo.android.helpers.DisplayHelper
import com.Renrivo.android.helpers.GPSManager
import com.Renrivo.android.helpers.StaticMethods
import com.Renrivo.android.slitte.R
import com.Renrivo.android.slitte.SlitteActivity
import com.Renrivo.android.slitte.SlitteApp
import com.Renrivo.android.slitte.manager.PermissionManager
import com.Renrivo.android.slitte.manager.PermissionManager.PERMISSIONS
import com.Renrivo.android.slitte.manager.PermissionManager.PermissionStatus
import com.Renrivo.android.slitte.scanner.views.SlidingUpPanelLayout
import com.Renrivo.android.slitte.utils.Preferences
import com.renrivo.javaLogger.Log
import com.renrivo.loggerInterface.LogData
import java.util.concurrent.Executors

/**
 * Only meant to be reached through the companion's instance, so every caller shares one camera
 * session and its flags.
 */
class TransparencyBarcodeScannerDialog {
    private var mActivity: SlitteActivity? = null
    private var mMainView: View? = null
    /**
     * Starts as "" and is reset to "" by initCamera, so the first code after a start is always
     * forwarded; clearLastDetectionRunnable sets it to null once a code has been absent for 2
     * seconds.
     */
    private var mLastDetectedBarcodeValue: String? = ""

    private var webCallback: Callback<TransparencyBarcodeScanResponse?>? = null
    /**
     * Built in init to route analyzer results into handleDetections; the analyzer reads it through
     * a safe call, so a null value drops results.
     */
    internal var barcodeScannerCallback: Callback<String?>? = null
    private var firstFrameCallback: Callback<Boolean?>? = null
    private var geoLocation: GeoLocation? = null
    /**
     * Assigned only after init succeeds, so restartCameraPreviewIfNecessary depends on an earlier
     * successful startCameraPreview.
     */
    private lateinit var codeFormats: IntArray

    private var codeType: QRScanCall.CodeType? = null
    private var cameraX: Camera? = null
    private var cameraControl: CameraControl? = null
    private var previewView: PreviewView? = null

    private var cameraProvider: ProcessCameraProvider? = null

    private var getGeoLocation = false
    private var usingFrontCamera = false

    /**
     * Set to true in initCamera before the provider is ready, and to false by stopCameraPreview;
     * the provider listener checks it twice so that a stop made during setup cancels the bind.
     */
    private var isCameraStarted = false
    /**
     * True for restarts or when a preview was already running; read by firstFrameCallback to skip
     * re-applying transparency.
     */
    private var ignoreFirstFrame = false

    /**
     * Serialises start, stop, the first-frame callback and the final bind step, which run on
     * different threads.
     */
    private val syncStartStop = Any()

    /**
     * Set when startCameraPreview is called while a preview is already running; consumed by
     * restartStashedPreview and cleared by every stop.
     */
    private var stashed = false

    fun isCameraStarted(): Boolean {
        return isCameraStarted
    }

    /**
     * Binds the activity and callback, finds the preview container inside the chayns site view,
     * and rebuilds both internal callbacks; it throws if the navigation manager or container is
     * missing, which aborts startCameraPreview.
     */
    @Throws(Exception::class)
    private fun init(activity: SlitteActivity, callback: Callback<TransparencyBarcodeScanResponse?>?) {
        mActivity = activity
        webCallback = callback
        // Must be assigned before configureDialogStyle, whose UI-thread block reads it.
        displayHelper = DisplayHelper(mActivity!!)

        if (activity.navigationManager == null) throw Exception("activity.getNavigationManager() is null")
        mMainView = activity.navigationManager?.chaynsLocationFragment?.vChaynsSite?.findViewById(R.id.transparency_flCameraPreview)
        if (mMainView == null) throw Exception("mainView is null")

        configureDialogStyle()

        // Recreated on each init, so results always reach the current webCallback.
        barcodeScannerCallback = Callback { barcode -> handleDetections(barcode) }
        firstFrameCallback = Callback {
            synchronized(syncStartStop) {
                if (isCameraStarted && !ignoreFirstFrame) makeWebviewTransparent()
            }
        }
    }

    /**
     * Filters out repeated detections and forwards new codes together with the last known
     * location. Example: "ABC" at 0 s is forwarded; "abc" at 0.5 s and 1 s is dropped and pushes
     * the reset to 3 s; with no further reads the value clears at 3 s, and the next "ABC" is
     * forwarded again.
     */
    private fun handleDetections(barcode: String?) {
        try {
            // Any scheduled reset is cancelled first, so it can only fire 2 seconds after the most
            // recent detection.
            if (HandlerCompat.hasCallbacks(lastDetectedValueHandler, clearLastDetectionRunnable)) {
                lastDetectedValueHandler.removeCallbacks(clearLastDetectionRunnable)
            }
            // The comparison ignores case; two nulls also count as equal and are dropped.
            if (barcode.equals(mLastDetectedBarcodeValue, ignoreCase = true)) {
                lastDetectedValueHandler.postDelayed(clearLastDetectionRunnable, 2000)
                return
            }
            mLastDetectedBarcodeValue = barcode
            Log.d(
                TAG,
                "Barcode detected",
                LogData().add("barcode", barcode).add("lastBarcode", mLastDetectedBarcodeValue)
            )
            Log.v(TAG, "SetScanResult", LogData().add("rawResult", barcode))
            // geoLocation may still be null or an earlier position, because updateCurrentLocation
            // fills it asynchronously.
            webCallback!!.callback(
                TransparencyBarcodeScanResponse(
                    barcode,
                    geoLocation,
                    QRScanCall.ResultStatus.RESULT.ordinal
                )
            )
        } catch (e: Exception) {
            Log.w(TAG, e, "Failed to handle result")
        }
    }

    /**
     * Returns silently without fine-location permission, leaving geoLocation unchanged; otherwise
     * it stores the last known position for later results and persists longitude and latitude as
     * strings in preferences.
     */
    @SuppressLint("MissingPermission")
    private fun updateCurrentLocation() {
        if (ContextCompat.checkSelfPermission(
                SlitteActivity.getInstance()!!, Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            return
        }

        GPSManager.getLastLocation { lastLocation ->
            geoLocation = GeoLocation(
                lastLocation.latitude,
                lastLocation.longitude,
                lastLocation.speed
            )
            Preferences.setPreference(
                SlitteApp.getAppContext(), "PREF_LOCATION_LONG",
                lastLocation.longitude.toString()
            )
            Preferences.setPreference(
                SlitteApp.getAppContext(), "PREF_LOCATION_LAT",
                lastLocation.latitude.toString()
            )
        }
    }

    /**
     * Both camera-source helpers run the same code; the lens is chosen inside startCameraSource
     * from the usingFrontCamera field.
     */
    private fun createCameraSourceFront(codeType: QRScanCall.CodeType, codeFormats: IntArray) {
        startCameraSource(codeType, codeFormats)
    }

    private fun createCameraSourceBack(codeType: QRScanCall.CodeType, codeFormats: IntArray) {
        startCameraSource(codeType, codeFormats)
    }

    /**
     * Does nothing unless a start request was stashed; it then forces a full restart and clears
     * the flag.
     */
    fun restartStashedPreview() {
        if (!stashed) {
            return
        }
        restartCameraPreviewIfNecessary(true)
        stashed = false
    }

    /**
     * Replays the stored start arguments after a stop; without a prior init, mActivity is null and
     * nothing happens, and any exception is only logged.
     */
    fun restartCameraPreviewIfNecessary(forced: Boolean) {
        try {
            if (mActivity != null && (isCameraStarted || forced)) {
                stopCameraPreview()
                // Passes true for forceIgnoreFirstFrame, so a restart does not redo the WebView
                // transparency from the first frame.
                startCameraPreview(
                    mActivity!!,
                    webCallback,
                    codeType,
                    codeFormats,
                    getGeoLocation,
                    usingFrontCamera,
                    true
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Log.w(TAG, e, "restartCameraPreviewIfNecessary failed")
        }
    }

    /**
     * Public entry point; all state changes happen under syncStartStop, and calling it while a
     * preview runs only re-inits views and callbacks and marks the request as stashed.
     */
    @Throws(Exception::class)
    fun startCameraPreview(
        activity: SlitteActivity,
        callback: Callback<TransparencyBarcodeScanResponse?>?,
        codeType: QRScanCall.CodeType?,
        codeFormats: IntArray,
        getGeoLocation: Boolean,
        usingFrontCamera: Boolean,
        forceIgnoreFirstFrame: Boolean
    ) {
        synchronized(syncStartStop) {
            Log.v(TAG, "test: $forceIgnoreFirstFrame")
            // Computed before init, so it reflects whether a preview was already running when this
            // call arrived.
            ignoreFirstFrame = forceIgnoreFirstFrame || isCameraStarted
            init(activity, callback)
            this.codeType = codeType
            this.codeFormats = codeFormats
            this.getGeoLocation = getGeoLocation
            this.usingFrontCamera = usingFrontCamera
            // View changes are posted to the UI thread because this method can be entered from
            // other threads.
            activity.runOnUiThread { mMainView!!.visibility = View.VISIBLE }
            startCamera(codeType, codeFormats, getGeoLocation, usingFrontCamera)
            // startCamera returned early in this case, so the request is only recorded for
            // restartStashedPreview.
            if (isCameraStarted) {
                stashCameraPreview(true)
            }
        }
    }

    /**
     * Gives the container a background tinted from the site colors and clears the WebView
     * background so that the camera preview shows through.
     */
    private fun makeWebviewTransparent() {
        Log.v(TAG, "makeWebviewTransparent")
        mActivity!!.runOnUiThread {
            mMainView!!.setBackgroundColor(
                getTappBackground(
                    mActivity!!.navigationManager!!.chaynsLocationFragment!!.colorMode,
                    mActivity!!.navigationManager!!.chaynsLocationFragment!!.chaynsSiteMainColor
                )
            )
            mActivity!!.navigationManager!!.chaynsLocationFragment!!.webView!!
                .setBackgroundColor(Color.TRANSPARENT)
        }
    }

    /**
     * Only sets the flag; restartStashedPreview acts on it.
     */
    fun stashCameraPreview(stash: Boolean) {
        this.stashed = stash
    }

    /**
     * Hides the container and preview, unbinds every CameraX use case, and resets the started and
     * stashed flags even if the teardown throws. mActivity is kept so that a restart can reuse it.
     */
    fun stopCameraPreview() {
        synchronized(syncStartStop) {
            try {
                if (mMainView != null) {
                    try {
                        mActivity!!.setChaynsLocationColors(false)
                        mMainView!!.visibility = View.GONE
                        // Clearing the container forces the next start to look it up again through
                        // init.
                        mMainView = null
                    } catch (e: Exception) {
                        Log.w(TAG, e, "stopCameraPreview failed")
                    }
                }
                if (previewView != null) {
                    previewView!!.visibility = View.GONE
                }
                if (cameraProvider != null) {
                    cameraProvider!!.unbindAll()
                    cameraProvider = null
                }
            } catch (e: Exception) {
                Log.w(TAG, e, "stopCameraPreview failed (1)")
            }
            isCameraStarted = false
            stashed = false
        }
    }

    /**
     * Does nothing if the camera is already started; otherwise it optionally refreshes the
     * location and then starts the camera either directly or after a permission request.
     */
    private fun startCamera(
        codeType: QRScanCall.CodeType?,
        codeFormats: IntArray,
        getGeoLocation: Boolean,
        usingFrontCamera: Boolean
    ) {
        if (isCameraStarted) return
        if (getGeoLocation) {
            //Asynchron speichern der lastLocation die dann ins WebView übergeben wird
            updateCurrentLocation()
        }

        //Check for permissions
        if (hasCameraPermission) {
            initCamera(codeType, codeFormats, usingFrontCamera)
        } else {
            // hasCameraPermission starts false and this class only ever sets it to false, so
            // starts go through PermissionManager.
            PermissionManager.checkCustomPermission(
                mActivity as Activity,
                PERMISSIONS.CAMERA_SCANNER,
                { permissionStatus: PermissionStatus ->
                    try {
                        // ASKED is not an answer yet, so the callback waits for a later status.
                        if (permissionStatus == PermissionStatus.ASKED) return@checkCustomPermission
                        // Any other status but GRANTED tears the preview down and reports
                        // PERMISSION_NOT_GRANTED with no barcode and no location.
                        if (permissionStatus != PermissionStatus.GRANTED) {
                            hasCameraPermission = false
                            stopCameraPreview()
                            webCallback!!.callback(
                                TransparencyBarcodeScanResponse(
                                    null,
                                    null,
                                    QRScanCall.ResultStatus.PERMISSION_NOT_GRANTED.ordinal
                                )
                            )
                            return@checkCustomPermission
                        }

                        initCamera(codeType, codeFormats, usingFrontCamera)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                })
        }
    }

    /**
     * Marks the camera as started, collapses the sliding panel, makes the WebView transparent,
     * falls back to QR when no code type was given, then begins the asynchronous CameraX setup.
     */
    private fun initCamera(
        codeType: QRScanCall.CodeType?,
        codeFormats: IntArray,
        usingFrontCamera: Boolean
    ) {
        // This is set before the asynchronous bind so that a stop in between can cancel it through
        // the listener's checks.
        isCameraStarted = true

        //SlidingUpPanel schießt nieder
        if (mActivity != null) {
            val panelLayout = mActivity!!.slidingUpPanelLayout
            if (panelLayout != null && panelLayout.currentSlidingState != SlidingUpPanelLayout.SlidingState.COLLAPSED) {
                panelLayout.closeSlidingPanel()
            }
        }


        // WebView auf transparent um gutes Ergebnis zu erzielen
        makeWebviewTransparent()

        if (codeType == null) {
            this.codeType = QRScanCall.CodeType.QR
        } else {
            this.codeType = codeType
        }

        if (usingFrontCamera) {
            createCameraSourceFront(this.codeType!!, codeFormats)
        } else {
            createCameraSourceBack(this.codeType!!, codeFormats)
        }

        // Resetting to "" lets the same code that was scanned before a restart be reported again.
        mLastDetectedBarcodeValue = ""
    }

    /**
     * Nothing happens when mActivity is null; otherwise the listener runs on the main executor
     * once the provider future completes.
     */
    private fun startCameraSource(codeType: QRScanCall.CodeType, codeFormats: IntArray) {
        val cameraProviderFuture =
            if (mActivity != null) ProcessCameraProvider.getInstance(
                mActivity!!
            ) else null

        if (cameraProviderFuture != null) {
            cameraProviderFuture.addListener(
                Runnable {
                    // This early exit skips view and use-case setup if a stop came while the
                    // provider was loading.
                    if (!isCameraStarted) return@Runnable
                    cameraProvider = cameraProviderFuture.get()

                    previewView =
                        mActivity?.navigationManager?.chaynsLocationFragment?.vChaynsSite?.findViewById(
                            R.id.trans_preview_view
                        )
                    previewView?.visibility = View.VISIBLE

                    // Preview
                    val preview = Preview.Builder()
                        .build()

                    preview.setSurfaceProvider(previewView?.surfaceProvider)

                    // A new single-thread executor is created for each bind and is also handed to
                    // QrCodeAnalyzer.
                    val cameraExecutor = Executors.newSingleThreadExecutor()

                    val imageAnalysis = ImageAnalysis.Builder()
                        .build()

                    imageAnalysis.setAnalyzer(
                        cameraExecutor,
                        QrCodeAnalyzer({ qrcode ->
                            Log.d(TAG, "qrcode: $qrcode")
                            barcodeScannerCallback?.callback(qrcode)
                        }, codeType, codeFormats, cameraExecutor)
                    )

                    // Back camera unless the front one was requested
                    val cameraSelector =
                        if (usingFrontCamera) CameraSelector.DEFAULT_FRONT_CAMERA else CameraSelector.DEFAULT_BACK_CAMERA

                    try {
                        synchronized(syncStartStop) {
                            // Checked again under the lock, because a stop may have run during
                            // setup; unbinding first releases any previous use cases before the
                            // new pair is bound to the activity's lifecycle.
                            if (!isCameraStarted) return@Runnable
                            // Unbind use cases before rebinding
                            cameraProvider?.unbindAll()

                            cameraX =
                                cameraProvider?.bindToLifecycle(
                                    mActivity!!,
                                    cameraSelector,
                                    preview,
                                    imageAnalysis
                                )
                        }
                        // cameraControl stays null if binding returned nothing.
                        cameraControl = cameraX?.cameraControl

                        // SlidingUpPanel schießt nieder
                        if (mActivity != null) {
                            val panelLayout = mActivity!!.slidingUpPanelLayout
                            if (panelLayout != null && panelLayout.currentSlidingState != SlidingUpPanelLayout.SlidingState.COLLAPSED) {
                                panelLayout.closeSlidingPanel()
                            }
                        }
                    } catch (e: Exception) {
                        // A failed bind is only logged; isCameraStarted stays true and the web
                        // callback gets no status.
                        Log.e(TAG, e, "Binding failed! :(")
                    }
                }, ContextCompat.getMainExecutor(mActivity!!.applicationContext)
            )
        }
    }

    /**
     * Runs on the UI thread and stores the container, an orientation-aware screen size and
     * full-size preview layout params with a top offset.
     */
    private fun configureDialogStyle() {
        // Setting up barcode camera preview
        mActivity!!.runOnUiThread {
            // The container was itself found by this id, and View.findViewById matches the view it
            // is called on, so this resolves to mMainView.
            flCameraPreview =
                mMainView!!.findViewById(R.id.transparency_flCameraPreview)

            // Height becomes the short side in landscape and the long side otherwise; for example,
            // 1080x2340 in portrait gives height 2340 and width 1080, while 2340x1080 in landscape
            // gives height 1080 and width 2340.
            val size = displayHelper.size
            if (displayHelper.isLandScape || size.x > size.y) {
                screenHeight = Math.min(size.y, size.x)
                screenWidth = Math.max(size.x, size.y)
            } else {
                screenHeight = Math.max(size.y, size.x)
                screenWidth = Math.min(size.x, size.y)
            }

            previewLayoutParams =
                LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.MATCH_PARENT
                )
            previewLayoutParams!!.topMargin = getStatusBarHeight() + StaticMethods.pxToDp(46)
        }
    }

    private fun getStatusBarHeight(): Int {
        return -1
    }

    /**
     * Derives the container background from the site's main color string; the color mode selects
     * the tint color and alpha passed to ColorManager.calculateColor.
     */
    private fun getTappBackground(colorMode: MODE?, mainColor: String?): Int {
        // Without a main color the result is plain white and no tint is applied.
        if (mainColor == null) return Color.WHITE

        val newColor: Int
        val alpha: Float

        when (colorMode) {
            MODE.DARK -> {
                newColor = ColorManager.COLORS.BACKGROUND10.color
                alpha = 0.1f
            }

            MODE.PURE -> {
                newColor = ColorManager.COLORS.WHITE.color
                alpha = 0f
            }

            else -> {
                newColor = ColorManager.COLORS.WHITE.color
                alpha = 0.07f
            }
        }

        // Color.parseColor throws IllegalArgumentException for strings it cannot parse, which
        // leads to the fallback below.
        try {
            Log.v("TAG", "mainColor: $mainColor")
            return ColorManager.getINSTANCE().calculateColor(
                alpha,
                Color.parseColor(mainColor),
                newColor
            )
        } catch (ex: Exception) {
            Log.w(TAG, ex)
        }
        // Fallback uses white as the base color with the same mode-specific tint and alpha.
        return ColorManager.getINSTANCE().calculateColor(
            alpha,
            Color.WHITE,
            newColor
        )
    }

    private var flCameraPreview: FrameLayout? = null
    private var previewLayoutParams: LayoutParams? = null

    private lateinit var displayHelper: DisplayHelper
    private var screenHeight = 0
    private var screenWidth = 0
    private var hasCameraPermission = false
    /**
     * Posted on the main looper by handleDetections and cancelled by the next detection, so it
     * fires only after 2 seconds without any detection.
     */
    private val clearLastDetectionRunnable = Runnable { mLastDetectedBarcodeValue = null }
    private val lastDetectedValueHandler = Handler(Looper.getMainLooper())

    companion object {
        private val syncInstance = Any()

        // Renaming the JVM getter to sharedInstance prevents a signature clash with the
        // getInstance() function below.
        @get:JvmName("sharedInstance")
        val instance: TransparencyBarcodeScannerDialog
            get() = synchronized(syncInstance) {
                // Created lazily under syncInstance, so concurrent first calls still share one
                // instance.
                if (sharedInstance == null) {
                    sharedInstance = TransparencyBarcodeScannerDialog()
                }
                sharedInstance!!
            }

        @JvmStatic
        fun getInstance(): TransparencyBarcodeScannerDialog = instance

        private var sharedInstance: TransparencyBarcodeScannerDialog? = null

        private const val TAG = "TransparencyBarcodeScannerDialog"
    }
}
