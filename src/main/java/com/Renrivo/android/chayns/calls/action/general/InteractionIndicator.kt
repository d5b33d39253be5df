/*
 * Sends an interaction indicator request with its enabled flag, duration, delay and colours to
 * execute, and injects each result it hands back into the JavaScript callback.
 */
package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall

class InteractionIndicator : BaseChaynsCall() {
    private lateinit var callback: String

    private var enabled = false

    private var duration = 0

    private var delay = 0

    private var foregroundColor: String? = null

    private var backgroundColor: String? = null

    /**
     * Fixed at true, so every request passes true for reset on interaction.
     */
    private val resetOnInteraction = true

    override fun filterRequiredParameters(): Array<Any?> {
        return arrayOf(callback, enabled)
    }

    override fun call() {
        execute(
            enabled,
            duration,
            delay,
            resetOnInteraction,
            foregroundColor,
            backgroundColor
        ) { injectJavascript(callback, it) }
    }
}
