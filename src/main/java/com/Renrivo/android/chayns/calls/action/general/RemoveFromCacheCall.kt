/*
 * Passes the uri list and the all flag to the inherited execute, then sends the Int that execute
 * yields to the JavaScript callback, wrapped as Response(count).
 */
package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall

class RemoveFromCacheCall : BaseChaynsCall() {

    var uris: MutableList<String> = mutableListOf()
    var all: Boolean = false
    var callback: String? = null

    override fun call() {
        execute(uris, all) { it: Int ->
                injectJavascript(callback, Response(count = it))
        }
    }


    private data class Response(var count: Int)
}
