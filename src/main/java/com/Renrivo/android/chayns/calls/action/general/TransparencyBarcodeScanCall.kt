/*
 * Page action that hands execute a camera type, a result lambda, the cancel and geoLocation flags,
 * a code type and a list of code formats; each response the lambda receives is injected under
 * callback.
 */
package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall

/**
 * Scans codes behind the transparent main screen; every detected code goes to the callback.
 */
class TransparencyBarcodeScanCall : BaseChaynsCall() {
    private lateinit var callback: String
    /**
     * Stored as ordinals; call maps them back to enum constants.
     */
    private var cameraType = QRScanCall.CameraType.AUTO.ordinal
    private var cancel = false
    private var geoLocation = false
    private var codeType = QRScanCall.CodeType.QR.ordinal
    private var codeFormats = intArrayOf()

    override fun filterRequiredParameters(): Array<Any?> = arrayOf(callback)

    override fun call() {
        // getOrElse turns an out-of-range ordinal into the default instead of throwing, so a
        // cameraType of 9 becomes AUTO and an unknown codeType becomes QR.
        execute(QRScanCall.CameraType.values().getOrElse(cameraType) { QRScanCall.CameraType.AUTO },
            { response: TransparencyBarcodeScanResponse? -> injectJavascript(callback, response) },
            cancel, geoLocation, QRScanCall.CodeType.values().getOrElse(codeType) { QRScanCall.CodeType.QR }, codeFormats)
    }

    class TransparencyBarcodeScanResponse(
        private val qrCode: String?,
        private val geoLocation: RequestGeoLocationCall.GeoLocation?,
        private val status: Int
    )
}
