package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall

/**
 * Returns the connection state of an external QR scan device.
 * The result of execute() is injected into javascript.
 */
class GetQrScanConnectionCall : BaseChaynsCall() {
    /**
     * lateinit: reading callback before it is assigned throws, including in
     * filterRequiredParameters.
     */
    private lateinit var callback: String

    override fun filterRequiredParameters() = arrayOf<Any>(callback)

    override fun call() {
        // The execute result is injected unchanged.
        execute {
            injectJavascript(callback, it)
        }
    }

    //transportation class
    data class ExternalQRScannerConnectedResponse(val connected: Boolean)

}
