/*
 * Sends a code read by the scanner camera to the activity's QR manager and usually closes the
 * sliding scanner 200 ms later. In one case it keeps the scanner open and routes the code through
 * a guest-mode callback instead.
 */
package com.Renrivo.android.slitte

import android.content.Intent

import com.Renrivo.android.helpers.NativeDialog
import com.Renrivo.android.slitte.fragments.ChaynsLocationFragment
import com.Renrivo.android.slitte.qrscanner.ChaynsCode
import com.Renrivo.android.slitte.scanner.views.SlidingUpPanelLayout
import com.Renrivo.android.slitte.web.WebDialogWrapper
import com.renrivo.javaLogger.Log

import kotlinx.coroutines.delay

private suspend fun SlitteActivity.scanCode(code: String) {
    if (!cameraPreview.preventCameraStop) {
        Log.i("DetectQrEvent", "Normal mode scan.")
        qrCodeManager.receiveQrCode(code)
        slidingUpPanelLayout?.run {
            delay(200)
            closeSlidingQRScanner()
        }
    } else if (slidingUpPanelLayout != null) {
        val currentFragment: ChaynsLocationFragment? = navigationManager.chaynsLocationFragment
        // Any one of these is enough: a shown location fragment, a shown web dialog or an open
        // native dialog.
        if (
            (currentFragment?.run { isShown } == true) ||
            WebDialogWrapper.getInstance()?.isWebDialogShown == true ||
            NativeDialog.isDialogOpen()
        ) {
            // The callback path is taken only when the panel is collapsed. An expanded panel falls
            // through to the direct scan below.
            if (slidingUpPanelLayout.currentSlidingState == SlidingUpPanelLayout.SlidingState.COLLAPSED) {
                val guestModeCallback: Function3<Intent, ChaynsCode, Boolean, Unit> =
                    SlitteActivityInitializeScannerCallback(this)
                qrCodeManager.receiveQrCode(code, guestModeCallback)
                return
            }
        }
        Log.i("DetectQrEvent", "Permanent Mode direct scan.")
        qrCodeManager.receiveQrCode(code)
        delay(200)
        closeSlidingQRScanner()
    }
}

/**
 * Handles a code the camera preview of the sliding scanner read.
 */
internal suspend fun handleScannedCode(activity: SlitteActivity, code: String) {
    activity.scanCode(code)
}
