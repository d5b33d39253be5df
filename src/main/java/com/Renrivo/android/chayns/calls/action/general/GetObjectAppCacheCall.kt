/*
 * Reads an object from the app cache by key and accessMode and injects it into the JavaScript
 * function named by callback.
 */
package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall

class GetObjectAppCacheCall : BaseChaynsCall() {
    private lateinit var callback: String
    private lateinit var key: String
    private var accessMode = 0

    override fun call() {
        execute(key, accessMode) { result ->
            injectJavascript(callback, result?.let {
                GetObjectAppCacheCallResponse(it)
            })
        }
    }

    /**
     * Both values are lateinit, so each must be set before this runs or the read throws.
     */
    override fun filterRequiredParameters(): Array<Any?> = arrayOf(callback, key)

    private data class GetObjectAppCacheCallResponse(
        private val `object`: Any
    )
}
