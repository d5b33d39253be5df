/*
 * Routes chayns web calls for QR and barcode scanning to the activity hosting the web view.
 * initFactory maps numeric call ids to the four handlers. scanQRCode and openSlidingQRScanner open
 * or close the sliding scanner on a SlitteActivity. transparencyBarcodeScan drives one shared
 * scanner dialog on the UI thread, and showOPMQRCode opens the pay-by-app card screen. Scan
 * results reach the caller either through a web view callback slot or through the dialog.
 */
package com.Renrivo.android.slitte.web.call

import android.content.Context
import android.content.Intent
import com.Renrivo.android.chayns.calls.ChaynsCallFactory
import com.Renrivo.android.chayns.calls.action.general.QRScanCall
import com.Renrivo.android.chayns.calls.action.general.TransparencyBarcodeScanCall
import com.Renrivo.android.chayns.calls.data.Callback
import com.Renrivo.android.slitte.PayByAppCardActivity
import com.Renrivo.android.slitte.SlitteActivity
import com.Renrivo.android.slitte.SlitteApp
import com.Renrivo.android.slitte.manager.LoginManager
import com.Renrivo.android.slitte.qrscanner.TransparencyBarcodeScannerDialog
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback
import com.Renrivo.android.slitte.web.ChaynsWebViewCallback
import com.Renrivo.android.slitte.web.IChaynsWebView
import kotlin.reflect.KFunction

class ChaynsQRCodeFactory(private val webView: IChaynsWebView) : ChaynsCallFactory {

    /**
     * Obtained once per factory from getInstance, so every transparency scan from this factory
     * reuses the same dialog object.
     */
    private val transparencyBarcodeScannerDialog: TransparencyBarcodeScannerDialog

    init {
        // The !! makes construction throw a NullPointerException if getInstance returns null, so a
        // factory never exists without its dialog.
        transparencyBarcodeScannerDialog = TransparencyBarcodeScannerDialog.getInstance()!!
    }

    fun scanQRCode(
        cameraType: QRScanCall.CameraType,
        callback: (QRScanCall.QRScanCallResponse) -> Unit,
        timeout: Int,
        cancel: Boolean,
        enableFlashToggle: Boolean,
        enableCameraSwitch: Boolean,
        title: String?,
        subtitle: String?,
        ccAnimation: Boolean,
        geoLocation: Boolean,
        showInput: Boolean,
        searchFieldHint: String?,
        codeType: QRScanCall.CodeType = QRScanCall.CodeType.QR,
        codeFormats: IntArray?
    ) {
        if (cancel) {
            // Close either the legacy camera activity or the sliding scanner, depending on configuration
            if (SlitteApp.isEnableSlidingQrScanner() != true) {
                // Because the test is != true, a null setting also takes this branch, so only an
                // explicit true selects the sliding scanner.
                webView.activity.sendBroadcast(Intent(BROADCAST_FINISH_ACTIVITY))
            } else {
                (webView.activity as? SlitteActivity)?.closeSlidingQRScanner(true, true)
            }
        } else {
            // The lambda is stored under QR_CODE_ADVANCED, so a response the web view later
            // delivers for that key is forwarded to the caller's callback.
            webView.setCallback(ChaynsWebViewCallback.QR_CODE_ADVANCED, IValueCallback<QRScanCall.QRScanCallResponse> {
                callback(
                    it
                )
            })
            // If the activity is not a SlitteActivity, the callback stays registered but no
            // scanner is opened.
            if (webView.activity is SlitteActivity) {
                (webView.activity as SlitteActivity).registerSlidingQRScanner()
                (webView.activity as SlitteActivity).openSlidingQRScanner(codeType, codeFormats)
            }
        }
    }

    fun showOPMQRCode() {
        // Both guards return silently, so the web page gets no result when the user is logged out
        // or no activity is attached.
        if (!LoginManager.getInstance().isLoggedIn) {
            return
        }
        if (webView.activity == null) {
            return
        }

        var intent = Intent(webView.activity as Context, PayByAppCardActivity::class.java)
        intent.action = "INTENT_PBA_CREATE"
        webView.activity.startActivity(intent)
    }

    fun openSlidingQRScanner(cancel: Boolean, addJSONParam: Any?) {
        // After this check, the as? cast below always yields a SlitteActivity, so the run block
        // always executes.
        if (webView.activity !is SlitteActivity) return
        (webView.activity as? SlitteActivity)?.run {
            if (cancel) {
                closeSlidingQRScanner(true)
            } else {
                // Always opens in QR mode with null formats and forwards addJSONParam unchanged.
                openSlidingQRScanner(QRScanCall.CodeType.QR, null, addJSONParam)
            }
        }
    }

    fun transparencyBarcodeScan(
        cameraType: QRScanCall.CameraType,
        callback: (TransparencyBarcodeScanCall.TransparencyBarcodeScanResponse?) -> Unit,
        cancel: Boolean,
        geoLocation: Boolean,
        codeType: QRScanCall.CodeType,
        codeFormats: IntArray
    ) {
        if (webView.activity is SlitteActivity) {
            val activity = webView.activity as SlitteActivity
            // The dialog's camera calls are posted to the UI thread.
            activity.runOnUiThread {
                if (cancel) {
                    // Cancelling stops and stashes the preview and returns without invoking the
                    // callback.
                    transparencyBarcodeScannerDialog.stopCameraPreview()
                    transparencyBarcodeScannerDialog.stashCameraPreview(false)
                    return@runOnUiThread
                }
                try {
                    // Any running preview is stopped first, so a repeated call restarts the camera
                    // with the new settings.
                    transparencyBarcodeScannerDialog.stopCameraPreview()
                    transparencyBarcodeScannerDialog.startCameraPreview(
                        activity,
                        Callback(callback),
                        codeType,
                        codeFormats,
                        geoLocation,
                        cameraType == QRScanCall.CameraType.FRONT,
                        false
                    )
                } catch (e: Exception) {
                    // Failures are logged and the callback receives the failed status for a scan
                    // that failed to start.
                    e.printStackTrace()
                    // The status is passed as the ordinal of FAILED, with both data fields null.
                    callback(TransparencyBarcodeScanCall.TransparencyBarcodeScanResponse(null, null, QRScanCall.ResultStatus.FAILED.ordinal))
                }
            }
        }
    }

    // Maps chayns call ids to their handlers
    override fun initFactory(): Map<Int, KFunction<*>> = mapOf(
        34 to ::scanQRCode,
        61 to ::showOPMQRCode,
        255 to ::openSlidingQRScanner,
        265 to ::transparencyBarcodeScan
    )

    companion object {
        private const val BROADCAST_FINISH_ACTIVITY = "BROADCAST_FINISH_CAMERA_ACTIVITY"
    }
}
