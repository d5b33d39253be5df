/*
 * Asks execute for cached items, passing showHeaders and items, and injects the result into the
 * JavaScript callback wrapped in Response.
 */
package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall

class GetCachedFilesCall : BaseChaynsCall() {
    lateinit var callback: String
    var showHeaders: Boolean = false
    var items: List<String> = ArrayList()

    override fun filterRequiredParameters(): Array<Any?> =
        arrayOf(callback)

    override fun call() {
        execute(showHeaders, items) {
            // Wrapping places the result under an items field instead of injecting it bare.
            injectJavascript(callback, Response(it))
        }
    }

    private data class Response<T>(
        var items: T
    )
}
