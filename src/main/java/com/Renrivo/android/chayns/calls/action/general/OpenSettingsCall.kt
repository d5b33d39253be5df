package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall

/**
 * Open the settings menu and pass its result to the callback
 */
class OpenSettingsCall : BaseChaynsCall() {

    private lateinit var callback: String

    override fun filterRequiredParameters(): Array<Any?> {
        return arrayOf(callback)
    }

    override fun call() {
        // The settings result is passed to the callback unchanged.
        execute { result -> injectJavascript(callback, result) }
    }
}
