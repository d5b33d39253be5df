/*
 * Sends a list of cache jobs to the executor and reports their progress to the page callback,
 * wrapped in a Response under items.
 */
package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall

class AddToCacheCall : BaseChaynsCall() {
    var items: List<CacheJobItem> = mutableListOf()
    var callback: String? = null

    override fun call() {
        // The typed lambda selects executeTyped. Because of erasure, the list's element type is
        // not checked when the callback is invoked.
        execute(items, { value: List<CacheJobProgress> -> injectJavascript(callback, Response(value)) })
    }

    private inner class Response(var items: List<CacheJobProgress>)

    class CacheJobProgress(
            var uri: String? = null,
            var size: Long = 0,
            var sizeOnDisc: Long = 0
    )

    class CacheJobItem {
        var priority: Short? = null
        var requestHeaders: Map<String, String>? = null
        var uri: String?=null
        /**
         * Each item uses GET unless httpMethod is set.
         */
        var httpMethod: String = "GET"
    }
}
