package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall

/**
 * [SetRFIDNFCCallbackCall] Sets a callback for on NFC/RFID scanned/read
 * <h4>Callback data</h4>
 * Triggered with the scan result.
 * <br><table>
 * <tr><th><b>Type</b></th><th><b>Description</b></th></tr>
 * <tr>
 * <td>[String]</td>
 * <td>the scanned RFID code, passed as nfcRFID.</td>
 * </tr>
 * </table>
 * <p>
 * @param enabled Activates or disables the callback
 * @param cardTypes Card types passed to the call, always empty
 */
class SetRFIDNFCCallbackCall : BaseChaynsCall() {

    private lateinit var callback : String
    private data class SetRFIDNFCCallbackCallResponse(val nfcRFID: String?)
    /**
     * enabled is always true and cardTypes always an empty array; neither can be changed after
     * construction.
     */
    private val enabled = true
    private val cardTypes = IntArray(0)

    /***************************************
     *  Options
     **************************************/
    override fun filterRequiredParameters(): Array<Any?> {
        return arrayOf(callback)
    }

    /***************************************
     *  Call function that triggers the action
     **************************************/
    override fun call() {
        // The scanned string is wrapped so the callback receives an object with nfcRFID instead of
        // a bare string.
        execute( enabled, cardTypes) { responseCallbackString: String ->  injectJavascript(callback, SetRFIDNFCCallbackCallResponse(responseCallbackString))}
    }
}
