package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall

class OtaSetServerTimeStampCall : BaseChaynsCall() {

    /* Specifies the current time in milliseconds that the SDK should use */
    private var timestamp: Long = 0

    /**
     * timestamp stays 0 if never set, and 0 is then passed through as is.
     */
    override fun call() {
        execute(timestamp)
    }

    override fun filterRequiredParameters(): Array<Any?>? =
        arrayOf(timestamp)
}
