/*
 * Builds a code-scan request from per-call flags plus fixed camera, code-type, timeout and toggle
 * settings. These go to the inherited execute in one ordered argument list, and the response is
 * injected into the JavaScript callback. Camera and code types are stored as ordinals and turned
 * back into enum constants just before the call. QRScanCallResponse carries the scanned text, an
 * optional location, a status number and a result-type ordinal.
 */
package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall

class QRScanCall : BaseChaynsCall() {

    private var ccAnimation: Boolean = false
    private var geoLocation: Boolean = false
    private var showInput: Boolean = false
    private var cancel: Boolean = false
    private var searchFieldHint: String? = null
    private var dialogTitle: String? = null
    private var dialogSubtitle: String? = null

    private lateinit var callback: String

    /**
     * Both private vals hold ordinal 0, so parseCameraType and parseCodeType always return AUTO
     * and QR, never null.
     */
    private val cameraType = CameraType.AUTO.ordinal
    private val codeType = CodeType.QR.ordinal
    private val timeout = -1
    private val enableFlashToggle = true
    private val enableCameraSwitch = true
    private val codeFormats = intArrayOf()

    enum class CameraType {
        AUTO,
        BACK,
        FRONT
    }

    enum class CodeType {
        QR,
        BARCODE,
        ALL
    }

    enum class BarcodeFormat {
        CODE_128,
        CODE_39,
        CODE_93,
        CODABAR,
        EAN_13,
        EAN_8,
        ITF,
        UPC_A,
        UPC_E,
        QR_CODE,
        AZTEC,
        DATA_MATRIX,
        PDF417
    }

    class QRScanCallResponse {
        private var resultType: Int = ResultType.SCAN.ordinal
        private var qrCode: String? = null
        private var geoLocation: RequestGeoLocationCall.GeoLocation? = null
        private var status: Int = 0
        private var addJSONParam: Any? = null

        /**
         * Leaves resultType at SCAN (0) and addJSONParam at null.
         */
        constructor(
            _qrCode: String?,
            _geoLocation: RequestGeoLocationCall.GeoLocation?,
            _status: Int) {
            qrCode = _qrCode
            geoLocation = _geoLocation
            status = _status
        }

        constructor(
            _qrCode: String?,
            _geoLocation: RequestGeoLocationCall.GeoLocation?,
            _status: Int,
            _resultType: ResultType
        ) {
            qrCode = _qrCode
            geoLocation = _geoLocation
            status = _status
            resultType = _resultType.ordinal
        }

        /**
         * A ResultType as fourth argument selects the previous constructor, because it is more
         * specific than Any?, so only other values reach addJSONParam here. In that case
         * resultType stays SCAN.
         */
        constructor(
            _qrCode: String?,
            _geoLocation: RequestGeoLocationCall.GeoLocation?,
            _status: Int,
            _addJSONParam: Any?
        ) {
            qrCode = _qrCode
            geoLocation = _geoLocation
            status = _status
            addJSONParam = _addJSONParam
        }

        /**
         * Stores the ordinal, so TYPE becomes 1 and SCAN becomes 0.
         */
        fun setResultType(resultType: ResultType) {
            this.resultType = resultType.ordinal
        }

    }

    enum class ResultType {
        SCAN,
        TYPE
    }

    enum class ResultStatus {
        RESULT,
        CANCEL,
        TIMEOUT,
        BACK,
        FAILED,
        ALREADY_OPENED,
        PERMISSION_NOT_GRANTED,
        EXTERNAL_SCANNER_MISSING
    }

    /**
     * Linear search that compares the stored ordinal with each constant's ordinal. It returns null
     * only if no constant has that ordinal.
     */
    private fun parseCameraType(): CameraType? {
        for (cameraType1 in CameraType.values()) {
            if (cameraType1.ordinal == cameraType) {
                return cameraType1
            }
        }
        return null
    }

    private fun parseCodeType(): CodeType? {
        for (codeType1 in CodeType.values()) {
            if (codeType1.ordinal == codeType) {
                return codeType1
            }
        }
        return null
    }

    override fun filterRequiredParameters(): Array<Any> {
        return arrayOf(callback)
    }

    override fun call() {
        // Arguments are positional, so their order here must match the parameter order execute
        // declares.
        execute(
            parseCameraType(),
            { qrCallResponse: Any? ->
            injectJavascript(callback, qrCallResponse)
        },
            timeout,
            cancel,
            enableFlashToggle,
            enableCameraSwitch,
            dialogTitle,
            dialogSubtitle,
            ccAnimation,
            geoLocation,
            showInput,
            searchFieldHint,
            parseCodeType(),
            codeFormats
        )
    }
}
