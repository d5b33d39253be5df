package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall

/**
 * [SetPersonDataCallbackCall] registers a call that will be triggered when a user scans a RFID-card and the data of this card is loaded.
 * <h4>Callback data</h4>
 * The [callback] function is triggered when a RFID-card is scanned. It receives an object holding the RFID code as personDataRFID.
 * <p>
 * @param enabled Activates or deactivates the callback
 */
class SetPersonDataCallbackCall : BaseChaynsCall() {

    private var callback : String? = null
    private data class SetPersonDataCallbackCallResponse(val personDataRFID: String)
    /**
     * enabled is a constant true, so this call can only register the callback and never deactivate
     * it.
     */
    private val enabled = true

    /***************************************
     *  Call function that triggers the action
     **************************************/
    override fun call() {
        // The raw string is wrapped so the callback gets an object with personDataRFID rather than
        // a bare string.
        execute( enabled) { responseCallbackString: String ->  injectJavascript(callback, SetPersonDataCallbackCallResponse(responseCallbackString))}
    }
}
