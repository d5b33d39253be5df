package com.Renrivo.android.slitte

import android.content.pm.ActivityInfo
import android.graphics.Color
import android.hardware.SensorEventListener
import com.Renrivo.android.extensions.isDeviceRotationEnabled
import com.Renrivo.android.extensions.isSystemDarkMode
import com.Renrivo.android.helpers.NetworkUtils
import com.Renrivo.android.slitte.fragments.base.OnTappScrollInterface
import com.Renrivo.android.slitte.keyboard.KeyboardHeightObserver
import com.Renrivo.android.slitte.manager.LoginManager
import com.Renrivo.android.slitte.manager.PermissionManager
import com.Renrivo.android.slitte.navigation.BaseNavigationManager
import com.Renrivo.android.slitte.scanner.views.CameraPreview
import com.Renrivo.android.slitte.scanner.views.SlidingUpPanelLayout
import com.Renrivo.android.slitte.util.TextStrings
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback
import com.Renrivo.android.slitte.web.IChaynsWebView
import com.example.paneltest.cameraPreview.ToggleItem
import com.example.paneltest.cameraPreview.ToggleItemRequirements
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SlitteActivity : BaseFragmentActivity(), BaseNavigationManager.OnPageChanged,
    OnTappScrollInterface, BaseFragmentActivity.IActivityResult,
    IChaynsWebView.AdContainerListener, SensorEventListener,
    KeyboardHeightObserver {

    lateinit var cameraPreview: CameraPreview
    lateinit var slidingUpPanelLayout: SlidingUpPanelLayout

    private var permissions = ArrayList<String>()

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
            .setInitialColorMode(isSystemDarkMode = isSystemDarkMode(this@SlitteActivity))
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
        }.setInitialColorMode(isSystemDarkMode = isSystemDarkMode(this@SlitteActivity))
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
                updateFragmentBottomMargin(animated = false, slideOffset = slideOffset)
                cameraPreview.onPanelHeightUpdate(slideOffset = slideOffset)
            }.build()
        // The ping flow is collected on Dispatchers.Default, and its results are passed to
        // pingCollector for this activity.
        CoroutineScope(Dispatchers.Default).launch {
            NetworkUtils.getPingCheck().collect(pingCollector(this@SlitteActivity))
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
