/*
 * Asks execute to open the cash drawer and injects the result it reports into the JavaScript
 * function named by callback.
 */
package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall

/**
 * Opens the cash drawer and passes the result to the callback.
 */
class OpenCashDrawerCall : BaseChaynsCall() {

    private lateinit var callback: String

    /**
     * Lists callback as the only required parameter for this call.
     */
    override fun filterRequiredParameters(): Array<Any?> {
        return arrayOf(callback)
    }

    override fun call() {
        execute(this) { result -> injectJavascript(callback, result) }
    }

    /**
     * Holds a progress status plus an optional error code and message, all private.
     */
    class OpenCashDrawerResult(private val progressStatus: Int, private val errorCode: Int?,
                               private val errorMsg: String?)
}
