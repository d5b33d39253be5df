/*
 * Builds and drives the sliding panel's QR scanner: a CameraX preview wrapped in a zoomable
 * layout, plus an overlay whose toggle switch runs a function for the item chosen. The items are
 * the Builder's plus a permanent item and a file item, sorted into one list whose indices are the
 * switch positions. The camera is bound to the activity lifecycle when the panel opens and unbound
 * when it closes, unless preventCameraStop is set. Frames go on one executor thread to
 * QrCodeAnalyzer, and a detected code starts at most one finishScan job at a time. The chosen
 * toggle is saved in private shared preferences, restored when the scanner is built and run again
 * after each camera start.
 */
package com.Renrivo.android.slitte.scanner.views

import android.Manifest
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.BitmapFactory
import android.graphics.Color
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.Preview
import androidx.camera.core.TorchState
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.core.content.ContextCompat
import com.Renrivo.android.chayns.calls.action.general.QRScanCall
import com.Renrivo.android.extensions.dpToPx
import com.Renrivo.android.icons.iconify.FAIconManager
import com.Renrivo.android.slitte.R
import com.Renrivo.android.slitte.SlitteActivity
import com.Renrivo.android.slitte.data.FileManager
import com.Renrivo.android.slitte.databinding.ScannerViewBinding
import com.Renrivo.android.slitte.qrscanner.QrCodeAnalyzer
import com.Renrivo.android.slitte.qrscanner.views.ZoomLinearLayout
import com.Renrivo.android.slitte.util.TextStrings
import com.example.paneltest.cameraPreview.ToggleItem
import com.example.paneltest.cameraPreview.ToggleItemRequirements
import com.example.paneltest.listener.ToggleTouchListener
import com.google.mlkit.vision.common.InputImage
import com.renrivo.javaLogger.Log
import java.util.concurrent.Executors
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import com.Renrivo.android.slitte.scanner.views.onPanelOpening as pingOnPanelOpening

/**
 * The camera QR scanner shown in the sliding panel: [previewView] (the camera picture, zoomable)
 * and [scannerViewBinding] (overlay with the mode switch). The camera runs while the panel is open,
 * and also closed in the permanent mode ([preventCameraStop]). Made by [Builder].
 */
class CameraPreview private constructor(private val activity: AppCompatActivity, builder: Builder) {

    enum class ChaynsCodeType(val value: Int) {
        SITE(1), PERSON(2), TAPP(3), FIXEDTRANSACTION(4), SHOPORTRANSACTION(5), REQUEST(6),
        SENDMONEYTOLOCATION(7), DIALOGIFRAME(8), DIALOGIFRAMEWITHTAPPFALLBACK(9), OPEN_DOCUMENT_SCANNER(10)
    }

    /**
     * Ids that toggle items carry as actionIdentifier. PERMANENT_MODE's value is also what
     * resetPermanentMode looks for in the preferences.
     */
    enum class ToggleModes(val value: String) {
        NORMAL_MODE("normal"), PERMANENT_MODE("permanent"), TORCH_MODE("torch"), ZOOM_MODE("zoom"), FILE_MODE("file")
    }

    /**
     * The CameraX surface fills previewView, which scales it to zoom.
     */
    private val cameraView = PreviewView(activity)
    val previewView = ZoomLinearLayout(activity).apply {
        addView(cameraView, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        // The preview stays hidden until startCamera has bound the camera.
        visibility = View.GONE
    }
    val scannerViewBinding = ScannerViewBinding.inflate(activity.layoutInflater)

    /**
     * When true, the camera keeps running after the panel closes. The permanent item sets it, and
     * choosing or running any item without the permanent requirement clears it.
     */
    var preventCameraStop = false
    var internetText: String? = null
        set(value) {
            field = value
            // The text goes straight into an overlay TextView, so it must be set on the main
            // thread.
            scannerViewBinding.scannerViewOverlay.lostInternetView.internetLostText.text = value
        }
    var codeListener: ((String) -> Unit)? = builder.codeListener
    /** after a code was read, no further code is taken for this long (ms) */
    val scannerTimeout = 2000L
    internal var cameraProvider: ProcessCameraProvider? = null
    /**
     * The toggle button's width in pixels, converted from 48 dp.
     */
    internal val toggleButtonWidth = 48.dpToPx()
    /**
     * This id is read from the preferences; init replaces it when no item carries it.
     */
    internal var lastSavedToggleId: String? = preferences().getString(PREF_TOGGLE, null)

    private val cameraListener = builder.cameraListener
    private val useUserFallbackImage = builder.useUserFallbackImage
    private var userToken = builder.userToken
    private var isDarkMode = builder.isDarkMode
    private var camera: Camera? = null
    private var scanJob: Job? = null
    /**
     * All frames are analysed on this one thread, and cleanUp shuts it down after unbinding the
     * camera.
     */
    private val executor = Executors.newSingleThreadExecutor()
    /**
     * Hits come back through onCodeDetected. The analyzer also holds zoomFactor, which zoom sets
     * together with the preview's scale.
     */
    private val analyzer = QrCodeAnalyzer({ code -> onCodeDetected(code) }, QRScanCall.CodeType.QR, null, executor)
    private val toggleItems: List<ToggleItem>
    private var activeToggleId: String? = null
    /**
     * The listener reports a touched position, and onToggleSelected maps it by index into
     * toggleItems.
     */
    private val toggleTouchListener = ToggleTouchListener(scannerViewBinding) { position -> onToggleSelected(position) }

    init {
        // The Builder's items are copied, so adding the two built-in items leaves the Builder's
        // list unchanged.
        val items = ArrayList(builder.toggleItems)
        // Its function only sets preventCameraStop. The isInPermanentMode requirement stops
        // onToggleSelected from clearing the flag first.
        items.add(ToggleItem(ToggleModes.PERMANENT_MODE.value, 2, "fa-infinity", TextStrings.QRScanner.permanentScanOn,
            toggleItemRequirements = ToggleItemRequirements(isInPermanentMode = true)) { preventCameraStop = true })
        // This item opens the image picker through SlitteActivity's launcher and does nothing in
        // any other activity. Since it does not resume on opening, it is never saved as the last
        // toggle.
        items.add(ToggleItem(ToggleModes.FILE_MODE.value, 5, "fa-image", null, isResumeToggledOnCameraOpening = false) {
            (activity as? SlitteActivity)?.qrImageAnalysisListener?.launch(Intent(Intent.ACTION_GET_CONTENT).setType("image/*"))
        })
        // Sorting happens before the list is stored, so switch positions refer to this order.
        items.sortWith(AddToggleItemComparator())
        toggleItems = items
        // A saved id with no matching item falls back to the first item marked
        // isInitialToggleState, or to null if no item has that mark.
        if (toggleItems.none { it.actionIdentifier == lastSavedToggleId }) {
            lastSavedToggleId = toggleItems.firstOrNull { it.isInitialToggleState }?.actionIdentifier
        }
        val toggle = scannerViewBinding.scannerViewOverlay.toggleSwitch
        toggle.toggleButton.layoutParams.width = toggleButtonWidth
        toggle.toggleSwitchContainer.isClickable = true
        toggle.toggleSwitchContainer.setOnTouchListener(toggleTouchListener)
        // The touch listener learns how many positions the switch has.
        toggleTouchListener.updateToggleItemSize(toggleItems.size)
        val iconSize = 24.dpToPx()
        // The icons load in a launched main-thread coroutine in list order, so the constructor
        // returns before they appear.
        CoroutineScope(Dispatchers.Main).launch {
            for (item in toggleItems) {
                val icon = FAIconManager.getInstance(activity)
                    .getIconDrawable(activity, item.icon, null, iconSize, iconSize, Color.WHITE)
                addToggleIcon(ImageView(activity).apply { scaleType = ImageView.ScaleType.CENTER }, icon)
            }
        }
        // The Builder's colour mode, connection state and user picture are applied to the overlay.
        onColorModeChange(isDarkMode)
        onConnectionChanged(builder.isConnected)
        showUserImage()
    }

    private fun preferences() = activity.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)

    fun allPermissionsGranted(): Boolean =
        ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED

    private fun onCodeDetected(code: String) {
        // Empty codes are dropped, and each detection is ignored while a finishScan job is still
        // running.
        if (code.isEmpty() || scanJob?.isActive == true) return
        // finishScan runs on the main thread with this instance and the code.
        scanJob = CoroutineScope(Dispatchers.Main).launch { finishScan(this@CameraPreview, code) }
    }

    private fun startCamera() {
        // Without the camera permission nothing starts and cameraListener is not told.
        if (!allPermissionsGranted()) return
        val future = ProcessCameraProvider.getInstance(activity)
        // The listener runs on the main executor once the provider future completes.
        future.addListener({
            try {
                val provider = future.get()
                cameraProvider = provider
                val preview = Preview.Builder().build().also { it.setSurfaceProvider(cameraView.surfaceProvider) }
                val analysis = ImageAnalysis.Builder()
                    .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST).build()
                    .also { it.setAnalyzer(executor, analyzer) }
                // unbindAll comes first, so a repeated start does not bind a second preview and
                // analysis.
                provider.unbindAll()
                // Because the camera is bound to the activity's lifecycle, CameraX also stops and
                // restarts it with the activity.
                camera = provider.bindToLifecycle(activity, CameraSelector.DEFAULT_BACK_CAMERA, preview, analysis)
                previewView.visibility = View.VISIBLE
                cameraListener?.invoke(true)
                // After binding, the saved toggle's function runs again, so torch or zoom is
                // restored.
                resumeToggle()
            } catch (e: Exception) {
                // Failures are only logged, and cameraListener is not told true.
                Log.w(TAG, e, "Camera could not be started")
            }
        }, ContextCompat.getMainExecutor(activity))
    }

    fun onPanelOpening() {
        startCamera()
        // The file-level onPanelOpening, imported as pingOnPanelOpening, runs on the IO
        // dispatcher.
        CoroutineScope(Dispatchers.IO).launch { pingOnPanelOpening() }
    }

    fun onPanelClosed(forceStopCamera: Boolean = false) {
        // Closing stops the camera unless permanent mode holds it; forceStopCamera overrides that.
        if (!preventCameraStop || forceStopCamera) stopCamera()
    }

    fun onPanelHeightUpdate(slideOffset: Float) {
        // slideOffset becomes the alpha, so 0.5 draws the preview half transparent.
        previewView.alpha = slideOffset
    }

    fun updateViewsDependingOnSlider(slideOffset: Float) {
        scannerViewBinding.scannerViewOverlay.overlayContainer.alpha = slideOffset
    }

    fun stopCamera() {
        // With no camera bound this returns at once, so cameraListener gets false only once per
        // start.
        if (camera == null) return
        hidePreviewAndUnbind()
        camera = null
        cameraListener?.invoke(false)
    }

    fun cleanUp() {
        stopCamera()
        // A pending finishScan is cancelled before the executor is shut down.
        scanJob?.cancel()
        executor.shutdown()
    }

    /**
     * This is false when no camera is bound or the torch state is not yet known.
     */
    fun isTorchEnabled(): Boolean = camera?.cameraInfo?.torchState?.value == TorchState.ON

    fun enableTorch() {
        camera?.cameraControl?.enableTorch(true)
    }

    fun disableTorch() {
        camera?.cameraControl?.enableTorch(false)
    }

    /**
     * The value comes from the analyzer's factor, which zoom sets to ZOOM or 1.
     */
    fun isZoomedIn(): Boolean = analyzer.zoomFactor != 1f

    fun animateZoomIn() = zoom(ZOOM)

    fun animateZoomOut() = zoom(1f)

    private fun zoom(factor: Float) {
        // The view scale changes on the UI thread, while the analyzer's factor is set at once on
        // the calling thread.
        activity.runOnUiThread { previewView.scale(factor) }
        analyzer.zoomFactor = factor
    }

    fun setCodeTypes(codeType: QRScanCall.CodeType, codeFormats: IntArray?) {
        analyzer.setCodeType(codeType, codeFormats, false)
    }

    /** scans a picked image file; without a file nothing happens */
    fun scanUri(uri: Uri?) {
        if (uri == null) return
        try {
            // The picked image goes to the analyzer; an unreadable URI is only logged.
            analyzer.processImageFile(InputImage.fromFilePath(activity, uri), activity)
        } catch (e: Exception) {
            Log.w(TAG, e, "Image could not be read")
        }
        // Either way the switch returns to the saved toggle, because the file item is never saved.
        selectLastSavedTogglePosition()
    }

    fun onUserChanged(token: String) {
        // With the same token the picture is left as it is.
        if (token == userToken) return
        userToken = token
        showUserImage()
    }

    private fun showUserImage() {
        val icon = scannerViewBinding.scannerViewOverlay.centerIcon
        // Without the fallback option the logo shows and no user picture is read.
        if (!useUserFallbackImage) {
            icon.setImageResource(R.drawable.qr_scanner_logo)
            return
        }
        val path = FileManager.getImagePath(activity, FileManager.eImageTypes.chaynsUserImage, "userimage.jpg")
        // The stored picture shows only with a non-empty token and an existing file; otherwise the
        // unknown-user placeholder shows.
        if (!userToken.isNullOrEmpty() && FileManager.existsFile(path)) {
            icon.setImageBitmap(BitmapFactory.decodeFile(path))
        } else {
            icon.setImageResource(R.drawable.unknown_user)
        }
    }

    fun onColorModeChange(isDarkMode: Boolean) {
        this.isDarkMode = isDarkMode
        // The switch gets a translucent black background: alpha 160 of 255 in dark mode, 110 in
        // light mode.
        scannerViewBinding.scannerViewOverlay.toggleSwitch.toggleBackground.setBackgroundColor(
            if (isDarkMode) Color.argb(160, 0, 0, 0) else Color.argb(110, 0, 0, 0)
        )
    }

    fun onConnectionChanged(isConnected: Boolean) {
        // The change is posted to the UI thread, so connectivity can be reported from any thread.
        activity.runOnUiThread {
            scannerViewBinding.scannerViewOverlay.lostInternetView.root.visibility =
                if (isConnected) View.GONE else View.VISIBLE
        }
    }

    fun updateToggleLanguage(namesWhichShouldBeUpdated: ArrayList<Pair<String, String?>>) {
        for ((id, name) in namesWhichShouldBeUpdated) {
            // Items with a matching id get the new description, a null name clears it, and unknown
            // ids are skipped.
            toggleItems.firstOrNull { it.actionIdentifier == id }?.description = name
        }
        // The active item's text is applied again, so a renamed active toggle shows its new name
        // at once.
        setToggleOptionActive(activeToggleId)
    }

    private fun onToggleSelected(position: Int) {
        // Positions outside the list are ignored.
        val item = toggleItems.getOrNull(position) ?: return
        // Choosing any non-permanent item leaves permanent mode.
        if (!item.toggleItemRequirements.isInPermanentMode) preventCameraStop = false
        setToggleOptionActive(item.actionIdentifier)
        // Only items that resume on opening are saved, so the next start can restore them.
        if (item.isResumeToggledOnCameraOpening) {
            lastSavedToggleId = item.actionIdentifier
            preferences().edit().putString(PREF_TOGGLE, item.actionIdentifier).apply()
        }
        // Items flagged onlyActivateWhenOpening run only while a camera is bound; resumeToggle
        // runs them after the next start.
        if (!item.toggleItemRequirements.onlyActivateWhenOpening || camera != null) item.functionToBeCalled(Unit)
    }

    /** runs the function of the saved (or initial) toggle and moves the switch to it */
    fun invokeLastSavedToggleAction() {
        // Nothing happens when no item carries the saved id.
        val item = toggleItems.firstOrNull { it.actionIdentifier == lastSavedToggleId } ?: return
        if (!item.toggleItemRequirements.isInPermanentMode) preventCameraStop = false
        if (!item.toggleItemRequirements.onlyActivateWhenOpening || camera != null) item.functionToBeCalled(Unit)
        setToggleOptionActive(item.actionIdentifier)
        selectLastSavedTogglePosition()
    }

    /** after the camera (re)opened, the chosen toggle's function runs again (torch, zoom) */
    private fun resumeToggle() {
        val item = toggleItems.firstOrNull { it.actionIdentifier == lastSavedToggleId } ?: return
        // Only saved items that need an open camera run here, because other items already ran when
        // they were chosen.
        if (item.isResumeToggledOnCameraOpening && item.toggleItemRequirements.onlyActivateWhenOpening) {
            item.functionToBeCalled(Unit)
        }
    }

    internal fun setToggleOptionActive(id: String?) {
        activeToggleId = id
        // An unknown or null id leaves the toggle text empty.
        val text = toggleItems.firstOrNull { it.actionIdentifier == id }?.description
        activity.runOnUiThread { scannerViewBinding.scannerViewOverlay.toggleText.text = text }
    }

    internal fun selectLastSavedTogglePosition() {
        // The switch does not move when the saved id is not in the list.
        val position = toggleItems.indexOfFirst { it.actionIdentifier == lastSavedToggleId }
        if (position < 0) return
        activeToggleId = lastSavedToggleId
        activity.runOnUiThread {
            // The move is posted again to the root view, so it runs on a later turn of the UI
            // queue.
            scannerViewBinding.root.post { toggleTouchListener.updatePosition(position, true) }
        }
    }

    /**
     * The constructor reads these fields once, and each setter returns the Builder for chaining.
     */
    class Builder(private val activity: AppCompatActivity) {
        internal var useUserFallbackImage = false
        internal var codeListener: ((String) -> Unit)? = null
        internal var cameraListener: ((Boolean) -> Unit)? = null
        internal val toggleItems = ArrayList<ToggleItem>()
        internal var isDarkMode = false
        internal var userToken: String? = null
        internal var isConnected = true

        /** shows the user's picture (or a placeholder) in the middle of the scanner */
        fun useUserFallbackImage(use: Boolean) = apply { useUserFallbackImage = use }
        fun addCodeListener(listener: (String) -> Unit) = apply { codeListener = listener }
        /** told true when the camera has started and false when it stops */
        fun setCameraListener(listener: (Boolean) -> Unit) = apply { cameraListener = listener }
        /**
         * Items are added to any earlier ones; the two built-in items are added later by the
         * constructor.
         */
        fun addToggleItemList(items: ArrayList<ToggleItem>) = apply { toggleItems.addAll(items) }
        fun setInitialColorMode(isSystemDarkMode: Boolean) = apply { isDarkMode = isSystemDarkMode }
        fun setInitialUserToken(token: String?) = apply { userToken = token }
        fun setInitialConnectionMode(isConnected: Boolean) = apply { this.isConnected = isConnected }
        fun build() = CameraPreview(activity, this)
    }

    companion object {
        private val TAG = CameraPreview::class.java.simpleName
        private const val PREFERENCES = "qr_scanner"
        private const val PREF_TOGGLE = "PREF_LAST_TOGGLE"
        /**
         * animateZoomIn uses this factor, and 1 means no zoom.
         */
        private const val ZOOM = 2f
        const val intentQrCodeResult = "INTENT_QR_CODE_RESULT"
        const val requestImageCapture = 4711

        /** leaves the permanent scan mode so that the next start scans normally */
        fun resetPermanentMode(context: Context) {
            val preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
            // Only a saved permanent toggle is removed, and any other saved toggle stays. A
            // CameraPreview already built keeps its own lastSavedToggleId.
            if (preferences.getString(PREF_TOGGLE, null) == ToggleModes.PERMANENT_MODE.value) {
                preferences.edit().remove(PREF_TOGGLE).apply()
            }
        }
    }
}
