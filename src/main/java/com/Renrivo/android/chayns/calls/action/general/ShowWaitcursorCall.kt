/*
 * Clamps the wait cursor values before execute: progress is kept within 0..100 and both timeouts
 * at zero or more. The enabled flag is the only required parameter.
 */
package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall

class ShowWaitcursorCall : BaseChaynsCall() {
    private var timeout: Long = 5000
    private var disappearTimeout: Long = 200
    private var enabled: Boolean = false
    private var text: String? = null
    private var progress: Int? = null
    private var progressText: String? = null

    /**
     * A null progress stays null, 150 becomes 100 and -5 becomes 0.
     */
    private val progressValue: Int?
        get() = if (progress == null) null else Math.min(Math.max(progress!!, 0), 100)

    private val disappearTimeoutValue: Long
        get() = if (disappearTimeout >= 0) disappearTimeout else 0

    /**
     * -1 becomes 0, and an unset timeout keeps its default of 5000.
     */
    private val timeoutValue: Long
        get() = if (timeout >= 0) timeout else 0

    override fun filterRequiredParameters(): Array<Any?> {
        return arrayOf(enabled)
    }

    override fun call() {
        execute(enabled, timeoutValue, text, progressValue, progressText, disappearTimeoutValue)
    }
}
