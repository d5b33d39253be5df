/*
 * Passes the filter to the executor with a callback that forwards each reported value to the
 * JavaScript function named in callback. Both strings are listed as required.
 */
package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall

class AddErrorListenerCall : BaseChaynsCall() {
    private lateinit var callback: String
    private lateinit var filter: String

    override fun filterRequiredParameters(): Array<Any?>? = arrayOf(callback, filter)

    override fun call() {
        execute(filter, { value: Any? ->
            injectJavascript(callback, value)
        })
    }

    /**
     * The fields are private with no accessors, so only reflection, such as JSON serialization,
     * reaches them.
     */
    class AddErrorListenerCallResponse(private val lineno: Int, private val colno: Int, private val filename: String, private val message: String)
}
