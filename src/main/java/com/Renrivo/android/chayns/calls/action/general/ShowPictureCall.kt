/*
 * Shows pictures from a list of URL strings or from PictureItem entries, starting at startIndex.
 * Either list may be null, and the call is skipped when both are null or empty.
 */
package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall

class ShowPictureCall : BaseChaynsCall() {
    private var urls: ArrayList<String>? = null
    private var items: ArrayList<PictureItem>? = null
    private var startIndex: Int = 0

    override fun filterOptionalRequiredParameters(): Array<Any?> {
        return arrayOf(urls, items)
    }

    override fun call() {
        // Nothing to show without any urls or items
        if (!(urls.isNullOrEmpty() && items.isNullOrEmpty())) {
            execute(startIndex, urls, items)
        }
    }

    inner class PictureItem {
        var url: String? = null
        var dataUrl: String? = null
        var title: String? = null
        var description: String? = null
        var preventCache = false
    }
}
