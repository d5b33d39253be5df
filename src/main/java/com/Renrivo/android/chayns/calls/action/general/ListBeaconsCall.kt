/*
 * Fetches the beacon list from execute and injects it into the JavaScript callback.
 */
package com.Renrivo.android.chayns.calls.action.general

import android.text.TextUtils
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall

class ListBeaconsCall : BaseChaynsCall() {
    private lateinit var callback: String

    override fun filterRequiredParameters(): Array<Any?> = arrayOf(callback)

    override fun call() {
        // When callback is null or empty, execute is not run at all.
        if (!TextUtils.isEmpty(callback)) {
            injectJavascript(callback, execute())
        }
    }
}
