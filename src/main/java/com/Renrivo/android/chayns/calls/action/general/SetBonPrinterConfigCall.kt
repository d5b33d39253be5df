/*
 * Applies bon printer settings by passing the call object itself to execute, so printConcentration
 * and enableBuzzer are read through their public getters. Results are injected into the required
 * callback.
 */
package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall

class SetBonPrinterConfigCall : BaseChaynsCall() {
    private lateinit var callback: String
    var printConcentration: Int? = null
        private set
    var enableBuzzer = false
        private set

    override fun filterRequiredParameters(): Array<Any> {
        return arrayOf(callback)
    }

    override fun call() {
        execute(this) { result: Any? -> injectJavascript(callback, result) }
    }

    class BonPrinterConfigCallResult(val progressState: Int, val error: BonPrinterConfigError?) {
        /**
         * errorCode and exception default to null, so only errorType is always present.
         */
        class BonPrinterConfigError(
            val errorType: Int,
            val errorCode: Int? = null,
            val exception: String? = null)
    }
}
