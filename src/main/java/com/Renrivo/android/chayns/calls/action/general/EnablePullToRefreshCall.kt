/*
 * Forwards the enabled flag to execute; it defaults to false and is listed as the one required
 * parameter.
 */
package com.Renrivo.android.chayns.calls.action.general

import androidx.annotation.Keep
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall

@Keep
class EnablePullToRefreshCall : BaseChaynsCall() {
    private var enabled = false

    override fun filterRequiredParameters(): Array<Any?> {
        return arrayOf(enabled)
    }

    override fun call() {
        execute(enabled)
    }
}
