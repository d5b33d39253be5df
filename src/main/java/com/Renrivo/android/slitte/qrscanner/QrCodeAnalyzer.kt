/*
 * Decodes barcodes with ML Kit, both from live CameraX frames in analyze and from a single picked
 * image in processImageFile, and hands each decoded raw value to the listener given at
 * construction. The scanner field is shared by both paths and is rebuilt by setCodeType whenever
 * the requested code type or format list changes; init calls it once, so the first real scanner is
 * built during construction. Frame results are delivered on ownExecutor, and each frame is closed
 * only once its scan task completes. For picked images, an empty result or a failure shows a
 * dialog instead of calling the listener.
 */
package com.Renrivo.android.slitte.qrscanner

import android.annotation.SuppressLint
import android.app.Activity
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageProxy
import com.Renrivo.android.chayns.calls.action.general.QRScanCall
import com.Renrivo.android.helpers.webdialog.WebDialogUtil
import com.Renrivo.android.helpers.webdialog.confirm.OnConfirmDialogResultCallback
import com.Renrivo.android.slitte.manager.LoginManager
import com.Renrivo.android.slitte.qrscanner.utils.getScaledImageInput
import com.Renrivo.android.slitte.util.TextStrings
import com.google.mlkit.vision.barcode.BarcodeScanner
import com.google.mlkit.vision.barcode.BarcodeScannerOptions
import com.google.mlkit.vision.barcode.BarcodeScanning
import com.google.mlkit.vision.barcode.common.Barcode
import com.google.mlkit.vision.common.InputImage
import com.renrivo.javaLogger.Log
import com.renrivo.loggerInterface.LogstashData
import java.util.concurrent.Executor

/**
 * Analyzer attached to a CameraX ImageAnalysis; _codeFormats is only read by init, while
 * ownExecutor runs every callback of the live-frame scan.
 */
class QrCodeAnalyzer(
    _qrCodeListener: (result: String) -> Unit,
    codeType: QRScanCall.CodeType,
    _codeFormats: IntArray?,
    private val ownExecutor: Executor
) : ImageAnalysis.Analyzer {
    companion object {
        private val TAG = QrCodeAnalyzer::class.java.name
    }

    private var qrCodeListener: ((result: String) -> Unit)? = _qrCodeListener
    private var codeFormats: IntArray? = null
    private var currentCodeType: QRScanCall.CodeType? = null
    /**
     * Starts as the default client, but init replaces it right away through setCodeType, because
     * currentCodeType is still null and therefore always differs from the requested type.
     */
    private var scanner: BarcodeScanner = BarcodeScanning.getClient()
        set(value) {
            field = value
        }

    @SuppressLint("UnsafeExperimentalUsageError", "UnsafeOptInUsageError")
    override fun analyze(imageProxy: ImageProxy) {
        // Only frames that carry a media image are sent to the scanner.
        val mediaImage = imageProxy.image

        if (mediaImage != null) {
            val rotationDegrees = imageProxy.imageInfo.rotationDegrees
            val image: InputImage = if (zoomFactor != 1f) {
                // A zoom other than 1 asks for a scaled input; if that helper returns null, the
                // frame is scanned unscaled with its rotation.
                getScaledImageInput(imageProxy, zoomFactor) ?: InputImage.fromMediaImage(mediaImage, rotationDegrees)
            } else {
                InputImage.fromMediaImage(mediaImage, rotationDegrees)
            }

            scanner.process(image)
                .addOnSuccessListener(ownExecutor) { barcodes ->
                    for (barcode in barcodes) {
                        // Every barcode found in a frame calls the listener, so one frame can
                        // report several values and consecutive frames can repeat them; a missing
                        // raw value is passed as an empty string.
                        qrCodeListener?.invoke(barcode.rawValue ?: "")
                    }
                }
                .addOnFailureListener(ownExecutor) { ex ->
                    Log.e(TAG, ex, "Failed to process scanner image")
                }
                .addOnCompleteListener(ownExecutor) {
                    // Closing here, after success or failure alike, frees the frame so CameraX can
                    // deliver the next one.
                    imageProxy.close()
                }
        }
    }

    fun setCodeType(
        codeType : QRScanCall.CodeType = QRScanCall.CodeType.QR,
        newCodeFormats: IntArray?,
        forced: Boolean,
    ) {
        // Rebuilds only if forced, if the type differs, or if the format set differs; e.g. the
        // same type with formats [3,5] after [5,3] keeps the current scanner.
        if (forced || currentCodeType != codeType || formatChanged(newCodeFormats)) {
            this.currentCodeType = codeType
            this.codeFormats = newCodeFormats
            val optionsBuilder = BarcodeScannerOptions.Builder()
            val formats = getPossibleCodeFormats(codeType,codeFormats)
            // The builder takes a first format plus varargs, so the list is split;
            // getPossibleCodeFormats always falls back to at least one format, so index 0 exists.
            optionsBuilder.setBarcodeFormats(
                formats[0],
                *formats.toIntArrayWithoutFirstEntry()
            )

            val barcodeScannerOptions = optionsBuilder.build()
            val scanner = BarcodeScanning.getClient(barcodeScannerOptions)
            // The previous client is closed before the new one takes its place in the shared field
            // used by analyze and processImageFile.
            this.scanner.close()
            this.scanner = scanner
        }
    }
    /**
     * Compares ignoring order: null with null is unchanged, null with non-null is changed,
     * different sizes are changed, otherwise changed only if some current entry is absent from the
     * new array.
     */
    private fun formatChanged(newCodeFormats: IntArray?): Boolean {
        if (this.codeFormats == null && newCodeFormats == null) {
            return false
        }
        if (this.codeFormats == null || newCodeFormats == null) {
            return true
        }
        if (this.codeFormats!!.size != newCodeFormats.size) {
            return true
        }
        for (currentCodeFormat in this.codeFormats!!) {
            var changed = true
            for (newCodeFormat in newCodeFormats) {
                if (currentCodeFormat == newCodeFormat) {
                    changed = false
                    break
                }
            }
            if (changed) {
                return true
            }
        }
        return false
    }

    /**
     * Maps QRScanCall.BarcodeFormat ordinals to ML Kit constants, keeping only formats allowed by
     * the code type: BARCODE admits the linear formats, QR admits QR and Aztec, ALL admits both;
     * unknown ordinals are dropped.
     */
    private fun getPossibleCodeFormats(codeType: QRScanCall.CodeType, codeFormats : IntArray?): List<Int>{
        val possibleCodeFormats = ArrayList<Int>()
        if (codeFormats != null && codeFormats.isNotEmpty()){
            for (codeFormat in codeFormats) {
                if (codeType === QRScanCall.CodeType.BARCODE || codeType === QRScanCall.CodeType.ALL) {
                    if (codeFormat == QRScanCall.BarcodeFormat.CODABAR.ordinal) {
                        possibleCodeFormats.add(Barcode.FORMAT_CODABAR)
                    } else if (codeFormat == QRScanCall.BarcodeFormat.CODE_39.ordinal) {
                        possibleCodeFormats.add(Barcode.FORMAT_CODE_39)
                    } else if (codeFormat == QRScanCall.BarcodeFormat.CODE_93.ordinal) {
                        possibleCodeFormats.add(Barcode.FORMAT_CODE_93)
                    } else if (codeFormat == QRScanCall.BarcodeFormat.CODE_128.ordinal) {
                        possibleCodeFormats.add(Barcode.FORMAT_CODE_128)
                    } else if (codeFormat == QRScanCall.BarcodeFormat.EAN_8.ordinal) {
                        possibleCodeFormats.add(Barcode.FORMAT_EAN_8)
                    } else if (codeFormat == QRScanCall.BarcodeFormat.EAN_13.ordinal) {
                        possibleCodeFormats.add(Barcode.FORMAT_EAN_13)
                    } else if (codeFormat == QRScanCall.BarcodeFormat.ITF.ordinal) {
                        possibleCodeFormats.add(Barcode.FORMAT_ITF)
                    } else if (codeFormat == QRScanCall.BarcodeFormat.UPC_A.ordinal) {
                        possibleCodeFormats.add(Barcode.FORMAT_UPC_A)
                    } else if (codeFormat == QRScanCall.BarcodeFormat.UPC_E.ordinal) {
                        possibleCodeFormats.add(Barcode.FORMAT_UPC_E)
                    }
                }
                if (codeType === QRScanCall.CodeType.QR || codeType === QRScanCall.CodeType.ALL) {
                    if (codeFormat == QRScanCall.BarcodeFormat.QR_CODE.ordinal) {
                        possibleCodeFormats.add(Barcode.FORMAT_QR_CODE)
                    } else if (codeFormat == QRScanCall.BarcodeFormat.AZTEC.ordinal) {
                        possibleCodeFormats.add(Barcode.FORMAT_AZTEC)
                    }
                }
            }
        }
            // Reached when no formats were given or none matched the type; e.g. type QR with only
            // the EAN_13 ordinal maps to nothing, so QR and Aztec are used instead.
            if (possibleCodeFormats.size <= 0) {
                when (codeType) {
                    QRScanCall.CodeType.BARCODE -> {
                        possibleCodeFormats.add(Barcode.FORMAT_CODABAR)
                        possibleCodeFormats.add(Barcode.FORMAT_CODE_39)
                        possibleCodeFormats.add(Barcode.FORMAT_CODE_93)
                        possibleCodeFormats.add(Barcode.FORMAT_CODE_128)
                        possibleCodeFormats.add(Barcode.FORMAT_EAN_8)
                        possibleCodeFormats.add(Barcode.FORMAT_EAN_13)
                        possibleCodeFormats.add(Barcode.FORMAT_ITF)
                        possibleCodeFormats.add(Barcode.FORMAT_UPC_A)
                        possibleCodeFormats.add(Barcode.FORMAT_UPC_E)
                    }
                    // ALL without usable formats scans every format ML Kit supports through its
                    // single catch-all constant.
                    QRScanCall.CodeType.ALL -> possibleCodeFormats.add(Barcode.FORMAT_ALL_FORMATS)
                    QRScanCall.CodeType.QR -> {
                        possibleCodeFormats.add(Barcode.FORMAT_QR_CODE)
                        possibleCodeFormats.add(Barcode.FORMAT_AZTEC)
                    }
                    else -> {
                        possibleCodeFormats.add(Barcode.FORMAT_QR_CODE)
                        possibleCodeFormats.add(Barcode.FORMAT_AZTEC)
                    }
                }
            }

        return possibleCodeFormats
    }

    /**
     * Returns every entry after the first; a list of size one or zero gives an empty array.
     */
    private fun List<Int>.toIntArrayWithoutFirstEntry(): IntArray {
        if (this.size <= 1) return intArrayOf()
        val result = IntArray(this.size - 1)
        for (i in 1 until size) {
            result[i - 1] = this[i]
        }
        return result
    }
    /**
     * Scans one image with the current scanner; only the first barcode is passed to the listener,
     * and these callbacks are added without an executor, unlike analyze.
     */
    fun processImageFile(imageFile: InputImage, activity: Activity) {
        // HTML body for the failure dialog: an animated SVG circle with a cross above the
        // localized no-code-found text.
        val content = "<html><style>@keyframes checkmark { 0% { stroke-dashoffset: 50px } 100% { stroke-dashoffset: 0 } } @keyframes checkmark-circle { 0% { stroke-dashoffset: 240px } 100% { stroke-dashoffset: 480px } } </style> <svg xmlns='http://www.w3.org/2000/svg' width='72px' height='72px' style='display: block; margin: auto;'> <g fill='none' stroke='#AE0000' stroke-width='3'> <circle cx='36' cy='36' r='34' style='stroke-dasharray:240px, 240px; stroke-dashoffset: 480px; animation: checkmark-circle 0.6s ease-in-out backwards;'></circle> <path d='M23.28,48.7L48.72,23.3' style='stroke-dasharray: 50, 50; animation: checkmark 0.25s ease-in-out 0.7s backwards;' transform='translate(0 0)'></path> <path d='M23.28,23.3L48.72,48.7' style='stroke-dasharray: 50, 50; animation: checkmark 0.25s ease-in-out 0.7s backwards;' transform='translate(0 0)'></path> </g> </svg><p style='text-align: center; margin-top: 15px;'>${TextStrings.QRScanner.Scan.noCodeFound}</p></html>"
        val mediaImage = imageFile.mediaImage

        // Logged with each result; the literal string "null" stands in when no person id is
        // available.
        val logstashData = LogstashData().setPersonId(LoginManager.getInstance().currentPersonId ?: "null")
        scanner.process(imageFile)
            .addOnSuccessListener { barcodes ->
                if (barcodes.isNotEmpty()) {
                    qrCodeListener?.invoke(barcodes[0].rawValue ?: "")
                    Log.i("processImageFile", "QR code found in the image file: ${barcodes[0].rawValue}", logstashData)
                } else {
                    // Empty title, this HTML as body, an OK button and a callback that ignores the
                    // pressed button.
                    WebDialogUtil.createConfirmWebDialog(
                        activity,
                        "",
                        content,
                        TextStrings.General.getOk(),
                        null,
                        object : OnConfirmDialogResultCallback {
                            override fun onResult(confirmButtonType: Int) {

                            }
                        },
                        null
                    )
                    // Reached when the scan itself succeeded but found no code, which is logged
                    // apart from a scan failure.
                    Log.w("processImageFile", "Scan succeeded but barcodes array is empty", logstashData)
                }
            }
            .addOnFailureListener {
                // A failed scan shows the same no-code dialog as an empty result.
                WebDialogUtil.createConfirmWebDialog(
                    activity,
                    "",
                    content,
                    TextStrings.General.getOk(),
                    null,
                    object : OnConfirmDialogResultCallback {
                        override fun onResult(confirmButtonType: Int) {

                        }
                    },
                    null
                )
                Log.w("processImageFile", it, "Could not detect code in the image", logstashData)
            }
            .addOnCompleteListener {  }
    }

    /**
     * Read by analyze on every frame; 1 means the frame is used without scaling.
     */
    var zoomFactor: Float = 1f

    /**
     * Runs after the property initializers above, so the default scanner exists and is replaced
     * here by one built for the constructor's type and formats.
     */
    init {
        this.setCodeType(codeType, _codeFormats, false)
    }
}
