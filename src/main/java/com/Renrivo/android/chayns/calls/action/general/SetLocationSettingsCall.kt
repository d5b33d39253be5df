package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall

/**
 * [SetLocationSettingsCall] sets if the qrScanner tapp should appear in the main bar.
 * <p>
 * @param setQrScannerAvailable Boolean to set whether the chayns<sup>®</sup> QR-scanner is available
 */
class SetLocationSettingsCall : BaseChaynsCall() {

    private var setQrScannerAvailable: Boolean = false

    /**
     * Sends false unless setQrScannerAvailable was set beforehand, since that is its default.
     */
    override fun call() {
        execute( setQrScannerAvailable)
    }
}
