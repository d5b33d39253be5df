package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall

/**
 * Closes the internal view opened by ShowInternalURL and hands [data] back to its callback.
 */
class CloseInternalURLCall : BaseChaynsCall() {
    private var data: Any? = null
    private var close = true

    override fun call() {
        execute(CloseInternalURLCallData(data), close)
    }

    class CloseInternalURLCallData(val data: Any?)
}
