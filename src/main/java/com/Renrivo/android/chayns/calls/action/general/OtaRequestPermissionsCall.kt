/*
 * Runs execute without arguments and passes its response to the JavaScript callback;
 * RequestPermissionsResult holds a success flag plus the missing rights.
 */
package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall

class OtaRequestPermissionsCall : BaseChaynsCall() {

    /* The callback that returns whether the permission request were successful */
    private lateinit var callback: String

    override fun call() {
        execute { response ->
            injectJavascript(
                this.callback,
                response
            )
        }
    }

    class RequestPermissionsResult(
        private val successful: Boolean,
        private val missingRights: ArrayList<String>
    )

    /**
     * Reading the lateinit callback here throws if it was never assigned.
     */
    override fun filterRequiredParameters(): Array<Any?>? =
        arrayOf(callback)
}
