package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall

class GetSlitteDataCall : BaseChaynsCall() {

    private var type: Int? = null

    override fun filterRequiredParameters() = arrayOf<Any?>(type)

    /**
     * type!! throws if type was never set.
     */
    override fun call() {
        //no result is sent back, the call only executes
        execute(type!!)
    }
}
