package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall

class OpenUserPageCall : BaseChaynsCall() {

    /* The user ids whose user pages should be opened */
    private var params: ArrayList<String>? = null

    /**
     * params may still be null here. It is handed over unchecked and is not declared required.
     */
    override fun call() {
        execute(params)
    }
}
